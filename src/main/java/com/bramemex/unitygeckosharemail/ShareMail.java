/*
 * Builds a localized invitation email and hands it to a mail app. sendEmail first loads an XML
 * string asset into langDictionary, then builds the subject and an HTML body from that dictionary,
 * falling back per key to the built-in defaults. Along the way it replaces @GameTitle, @ScreenName
 * and @BrasaVoSite with the caller's values. The body is converted to styled text and sent through
 * the system chooser, using the Activity held by the ShareMailManager singleton.
 */
package com.bramemex.unitygeckosharemail;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.res.AssetManager;
import android.text.Html;
import android.widget.Toast;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.regex.Matcher;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class ShareMail {

    /**
     * Keys looked up in langDictionary; each must match a name attribute in the language asset for
     * its text to replace the matching default below.
     */
    private final String MSG_MAIL_TITLE_KEY = "msg_mail_title";
    private final String MSG_MAIL_HEADER_KEY = "msg_mail_header";
    private final String MSG_MAIL_GAME_NAME_PARAGRAPH_KEY = "msg_mail_gameName_paragraph";
    private final String MSG_MAIL_DOWNLOAD_PARAGRAPH_KEY = "msg_mail_download_paragraph";
    private final String MSG_MAIL_USERNAME_PARAGRAPH_KEY = "msg_mail_username_paragraph";
    private final String MSG_MAIL_FAREWELL_PARAGRAPH_KEY = "msg_mail_farewell_paragraph";
    private final String MSG_MAIL_POSTSCRIPTUM_PARAGRAPH_KEY = "msg_mail_postscriptum_paragraph";

    /**
     * Fallback texts used per key when the asset lacks it or fails to load. Only the title, game
     * name, download, username and postscript texts get placeholders substituted; header and
     * farewell are used as they are.
     */
    private final String DEFAULT_MAIL_TITLE = "Invitation: Come play @GameTitle with me";
    private final String DEFAULT_MAIL_HEADER = "Hello,";
    private final String DEFAULT_MAIL_GAME_NAME_PARAGRAPH = "I’m playing the multiplayer mode of @GameTitle right now and it’s great!";
    private final String DEFAULT_MAIL_DOWNLOAD_PARAGRAPH = "Download @GameTitle for free and let’s play together:";
    private final String DEFAULT_MAIL_USERNAME_PARAGRAPH = "You will then find me in the app under the username @ScreenName.";
    private final String DEFAULT_MAIL_FAREWELL_PARAGRAPH = "Can’t wait to see you there!";
    private final String DEFAULT_MAIL_POSTSCRIPTUM_PARAGRAPH = "PS: You’ll find other great games at @BrasaVoSite";

    /**
     * Patterns for String.replaceFirst. None contains a regex metacharacter, so each matches its
     * text literally, and only the first occurrence in a string is replaced.
     */
    private final String GAME_TITLE_REGEX = "@GameTitle";
    private final String SCREEN_NAME_REGEX = "@ScreenName";
    private final String LITE_GAMES_SITE_REGEX = "@BrasaVoSite";

    /**
     * Filled by LoadFileLang; ShareMailManager creates a new ShareMail for each send, so it starts
     * empty for each email.
     */
    private HashMap<String, String> langDictionary;

    public ShareMail() {
        langDictionary = new HashMap<String, String>();
    }

    /**
     * Returns the loaded text for a key, or the default when the asset held no usable entry for it
     * or was never loaded.
     */
    private String getValueFromLangDictionary(String key, String defaultValue) {
        if (langDictionary.containsKey(key)) {
            return langDictionary.get(key);
        }
        return defaultValue;
    }

    /**
     * Reads <string name="..."> elements from an asset file into langDictionary, skipping empty ones
     * so their keys keep the defaults. The first value seen for a key wins, so later duplicates and
     * reloads on the same instance never overwrite it. On an I/O or parse failure it returns false
     * and keeps any entries already read. The asset stream is closed in every case.
     */
    private Boolean LoadFileLang(String filename) {
        InputStream input = null;
        try {
            AssetManager assetManager = ShareMailManager.instance().GetCurrentActivity().getAssets();
            input = assetManager.open(filename);

            DocumentBuilder builder = DocumentBuilderFactory.newInstance().newDocumentBuilder();
            Document doc = builder.parse(input);
            Element element = doc.getDocumentElement();
            NodeList stringElements = element.getElementsByTagName("string");
            for (int i = 0; i < stringElements.getLength(); i++) {
                Node item = stringElements.item(i);
                if (item.getNodeType() == Node.ELEMENT_NODE && item.hasChildNodes()) {
                    Node childNode = item.getFirstChild();
                    String value = childNode.getNodeValue();
                    String name = item.getNodeName();
                    Element itemElement = (Element)item;
                    String key = itemElement.getAttribute("name");
                    // The element's text is used as the value, so the text inside inline markup is
                    // kept and comments are left out.
                    value = itemElement.getTextContent();
                    System.out.println("LoadFileLang: item: " + i + " name: " + name + " key: " + key + " value: " + value);
                    if(!langDictionary.containsKey(key)) {
                        langDictionary.put(key, value);
                    }
                }
            }
        } catch (IOException e) {
            System.out.println("LoadFileLang: failed");
            return false;
        } catch (ParserConfigurationException e) {
            System.out.println("LoadFileLang: failed ParserConfigurationException");
            return false;
        } catch (SAXException e) {
            System.out.println("LoadFileLang: failed SAXException");
            return false;
        } finally {
            if (input != null) {
                try {
                    input.close();
                } catch (IOException e) {
                }
            }
        }
        System.out.println("LoadFileLang: succeed");
        return true;
    }

    private String getMailTitle(String appName)
    {
        String mailTitle = getValueFromLangDictionary(MSG_MAIL_TITLE_KEY, DEFAULT_MAIL_TITLE);
        // quoteReplacement keeps '$' and '\' in the game title literal; a title like "Cash $5"
        // would otherwise read $5 as a group reference and throw.
        mailTitle = mailTitle.replaceFirst(GAME_TITLE_REGEX, Matcher.quoteReplacement(appName));

        return mailTitle;
    }

    private String getMailBody(String appName, String userName, String urlDownload, String urlBrasaVo)
    {
        // Paragraphs are appended in a fixed order: header, game name, download text followed by
        // the download link, username, farewell, postscript.
        String mailBody = "<!DOCTYPE html><html><body>";
        mailBody += getMailParagraph(getValueFromLangDictionary(MSG_MAIL_HEADER_KEY, DEFAULT_MAIL_HEADER));

        String gameName = getValueFromLangDictionary(MSG_MAIL_GAME_NAME_PARAGRAPH_KEY, DEFAULT_MAIL_GAME_NAME_PARAGRAPH);
        gameName = gameName.replaceFirst(GAME_TITLE_REGEX, Matcher.quoteReplacement(appName));
        mailBody += getMailParagraph(gameName);

        String download = getValueFromLangDictionary(MSG_MAIL_DOWNLOAD_PARAGRAPH_KEY, DEFAULT_MAIL_DOWNLOAD_PARAGRAPH);
        download = download.replaceFirst(GAME_TITLE_REGEX, Matcher.quoteReplacement(appName));
        mailBody += getMailParagraph(download);
        // The link sits after the download paragraph's closing tag, not inside it, and the URL
        // serves as both target and visible text.
        mailBody += "<a href=\"" + urlDownload + "\">" + urlDownload + "</a>";

        String username = getValueFromLangDictionary(MSG_MAIL_USERNAME_PARAGRAPH_KEY, DEFAULT_MAIL_USERNAME_PARAGRAPH);
        // The screen name is wrapped in bold tags before substitution, and quoteReplacement covers
        // the whole inserted string.
        username = username.replaceFirst(SCREEN_NAME_REGEX, Matcher.quoteReplacement("<b>" + userName + "</b>"));
        mailBody += getMailParagraph(username);

        String farewell = getValueFromLangDictionary(MSG_MAIL_FAREWELL_PARAGRAPH_KEY, DEFAULT_MAIL_FAREWELL_PARAGRAPH);
        mailBody += getMailParagraph(farewell);

        String postscriptum = getValueFromLangDictionary(MSG_MAIL_POSTSCRIPTUM_PARAGRAPH_KEY, DEFAULT_MAIL_POSTSCRIPTUM_PARAGRAPH);
        // @BrasaVoSite becomes a full anchor whose target and text are both urlBrasaVo; if the
        // postscript has no placeholder, no link appears.
        postscriptum = postscriptum.replaceFirst(LITE_GAMES_SITE_REGEX, Matcher.quoteReplacement("<a href=\"" + urlBrasaVo + "\">" + urlBrasaVo + "</a>"));
        mailBody += getMailParagraph(postscriptum);

        return mailBody +"</body></html>";
    }

    private String getMailParagraph(String paragraph)
    {
        return "<p style=\"margin-left:1em; text-indent:5%\">" + paragraph + "</p>" ;
    }


    /**
     * langDirectory goes straight to AssetManager.open, so it names the asset file itself;
     * openMailbox calls this on the UI thread.
     */
    public void sendEmail(String langDirectory, String gameTitle, String screenName, String urlDownload, String urlBrasaVo) {
        final Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("message/rfc822");
        // An empty recipient array leaves the To field for the user to fill.
        intent.putExtra(Intent.EXTRA_EMAIL, new String[]{});
        // Loading must come before the title and body are built; its result is ignored, so a
        // failed load leaves the defaults, plus any entries read before the failure, in use.
        LoadFileLang(langDirectory);
        String mailTitle = getMailTitle(gameTitle);
        String mailBody = getMailBody(gameTitle, screenName, urlDownload, urlBrasaVo );

        intent.putExtra(Intent.EXTRA_SUBJECT, mailTitle);
        // The HTML body is converted to styled text here, so EXTRA_TEXT carries a Spanned rather
        // than the raw markup string.
        intent.putExtra(Intent.EXTRA_TEXT, Html.fromHtml(mailBody));

        try {
            // A chooser lets the user pick the app; if no activity can handle it, a short toast
            // reports that no email client is installed.
            ShareMailManager.instance().GetCurrentActivity().startActivity(Intent.createChooser(intent, "Send mail..."));
        } catch (ActivityNotFoundException ex) {
            Toast.makeText(ShareMailManager.instance().GetCurrentActivity().getApplicationContext(), "There are no email clients installed.", Toast.LENGTH_SHORT).show();
        }
    }
}
