/*
 * Builds a localized feedback email with device details and hands it to the user's choice of email
 * app. sendEmail first loads text overrides from an XML asset into langDictionary. getMailTitle
 * and getMailBody then look up each text by key, falling back to the English DEFAULT_ constants.
 * The HTML body is converted with Html.fromHtml before it goes into the intent. Device and app
 * details come from the PlatformHelper singleton, so its activity must be set before any mail is
 * built. langDictionary lives as long as the instance, and the first value loaded for a key wins.
 */
package com.bramemex.unitygeckohelper;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.text.Html;
import android.widget.Toast;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class MailManager
{	
	// Keys of Message Key-Value
	private final String MSG_MAIL_TITLE_KEY = "msg_mail_title";
	private final String MSG_MAIL_HEADER_KEY = "msg_mail_header";
	private final String MSG_MAIL_DEV_INFO_LINE_KEY = "msg_mail_dev_information_line";
	private final String MSG_MAIL_DONT_CHANGE_KEY = "msg_mail_dont_change";
	private final String MSG_MAIL_FEEDBACK_FORM_HEADER = "msg_mail_feedback_form_header";
	private final String MSG_MAIL_FEEDBACK_FORM_TOP = "msg_mail_feedback_form_top";
	private final String MSG_MAIL_LIKE_KEY = "msg_mail_like";
	private final String MSG_MAIL_DISLIKE_KEY = "msg_mail_dislike";
	private final String MSG_MAIL_IDEA_KEY = "msg_mail_idea";
	private final String MSG_MAIL_FEEDBACK_FORM_BOTTOM = "msg_mail_feedback_form_bottom";
	private final String MSG_MAIL_THANKS = "msg_mail_thanks";

	// Values
	private final String DEFAULT_MAIL_TITLE = "Feedback";
	private final String DEFAULT_MAIL_HEADER = "Thank you for supporting us. With your information, you're helping us to continually improve our games.";
	private final String DEFAULT_MAIL_DEV_INFO_LINE = "Developer Information";
	private final String DEFAULT_MAIL_DONT_CHANGE = "(please don't change)";
	private final String DEFAULT_MAIL_FEEDBACK_FORM_HEADER = "Feedback Form";
	private final String DEFAULT_MAIL_FEEDBACK_FORM_TOP = "Thank you for supporting us. With your information, you're helping us to continually improve our games.";
	private final String DEFAULT_MAIL_LIKE = "What I like about the game:";
	private final String DEFAULT_MAIL_DISLIKE = "What I don't like as much about the game:";
	private final String DEFAULT_MAIL_IDEA = "What I'd like to share with you (Suggestions/Ideas/Other):";
	private final String DEFAULT_MAIL_FEEDBACK_BOTTOM = "After you’ve created your feedback above, please click the send button in your email program so that we can receive your feedback.";
	private final String DEFAULT_MAIL_THANKS = "Thank you!";
	
	/**
	 * Maps message keys to loaded text. Any key missing here makes a lookup return its DEFAULT_
	 * constant instead.
	 */
	private HashMap<String, String> langDictionary = new HashMap<String, String>();
	
	private String getValueFromLangDictionary(String key, String default_value)
	{
		String value;
		if (langDictionary.containsKey(key)) value = langDictionary.get(key);
		else value = default_value;
		return value;
	}

	/**
	 * Loads every non-empty string element from the named asset into langDictionary, so an empty
	 * one keeps its key's default. Returns false if the asset cannot be opened or parsed. In that
	 * case nothing has been added, and every lookup falls back to the defaults.
	 */
	private Boolean LoadFileLang(String fileName)
	{
		// The asset stream is closed when the try block is left, whether parsing succeeds or fails.
		try (InputStream istream = PlatformHelper.instance().GetCurrentActivity().getAssets().open(fileName))
		{
			DocumentBuilderFactory dbfactory = DocumentBuilderFactory.newInstance();
			DocumentBuilder dbuilder = dbfactory.newDocumentBuilder();
			Document doc = dbuilder.parse(istream);
        	Element element = doc.getDocumentElement();
            // getElementsByTagName matches every descendant named string, in document order, not
            // only the direct children of the root.
            NodeList children = element.getElementsByTagName("string");

            for ( int i=0; i<children.getLength(); i++)
            {
            	Node node = children.item( i );
            	// An element with no children, such as an empty string element, is skipped, so its
            	// key keeps the default.
            	if (node.getNodeType() == Node.ELEMENT_NODE && node.hasChildNodes())
                {       
	            	String childValue = node.getFirstChild().getNodeValue();
	              	String nodeName = node.getNodeName();
	            	Element childElement = (Element)node;
                    String name = childElement.getAttribute("name");
                    // The value is the element's text, that of inline markup included and comments
                    // left out. For a plain string element this is its single text node, childValue.
                    String value = childElement.getTextContent();
                    
                    // Each accepted entry is logged to standard output.
                    System.out.println("LoadFileLang: item: " + i + " name: " + nodeName + " key: " + name + " value: " + value);
                          
                    // Only the first occurrence of a name is stored. If the file, or a file loaded
                    // earlier by this instance, already supplied msg_mail_like, a later entry with
                    // that name is ignored.
                    if (!langDictionary.containsKey(name))
                    {
                    	langDictionary.put(name, value);
                    }                              
            	}
            }
            System.out.println("LoadFileLang: succeed");
            // True is returned even when the file contains no string elements at all.
            return true;
		}
		catch (IOException e)
		{
            System.out.println("LoadFileLang: failed");
		}
		catch (ParserConfigurationException e)
		{
            System.out.println("LoadFileLang: failed ParserConfigurationException");
		}
		catch (SAXException e)
		{
            System.out.println("LoadFileLang: failed SAXException");
		}
        // Reached only after one of the three caught exceptions. Any other exception propagates to
        // the caller.
        return false;
	}
	
	/**
	 * Joins the localized title and the game name with " - ". For example, the default title and
	 * "Space Run" give "Feedback - Space Run".
	 */
	private String getMailTitle(String game_title)
	{
		String mail_title_res = getValueFromLangDictionary(MSG_MAIL_TITLE_KEY, DEFAULT_MAIL_TITLE);
		return mail_title_res + " - " + game_title;
	}

	/**
	 * Assembles the body as one HTML document: an intro paragraph, a developer-information block,
	 * then the feedback prompts with space to answer. aat_version appears only on the AATKit line.
	 */
	private String getMailBody(String game_title, String aat_version)
	{
		// Get Developer Information String
		String game_description = game_title + " " + PlatformHelper.instance().getVersionName();
		String aat_kit_description = PlatformHelper.instance().getAppTypeVersionByName();
		String phone_model = PlatformHelper.instance().getDeviceName();
		String android_version = PlatformHelper.instance().getAndroidVersion();
		String device_language = PlatformHelper.instance().getDeviceLanguage();
		
		String screen_size = PlatformHelper.instance().getScreenDimension();
		
		// Get Message String Resources
		String header = getValueFromLangDictionary(MSG_MAIL_HEADER_KEY, DEFAULT_MAIL_HEADER);
		String dev_info_title = getValueFromLangDictionary(MSG_MAIL_DEV_INFO_LINE_KEY, DEFAULT_MAIL_DEV_INFO_LINE);
		String dont_change = getValueFromLangDictionary(MSG_MAIL_DONT_CHANGE_KEY, DEFAULT_MAIL_DONT_CHANGE);
		String feedback_form_header = getValueFromLangDictionary(MSG_MAIL_FEEDBACK_FORM_HEADER, DEFAULT_MAIL_FEEDBACK_FORM_HEADER);
		String feedback_form_top = getValueFromLangDictionary(MSG_MAIL_FEEDBACK_FORM_TOP, DEFAULT_MAIL_FEEDBACK_FORM_TOP);
		String like = getValueFromLangDictionary(MSG_MAIL_LIKE_KEY, DEFAULT_MAIL_LIKE);
		String dislike = getValueFromLangDictionary(MSG_MAIL_DISLIKE_KEY, DEFAULT_MAIL_DISLIKE);
		String idea = getValueFromLangDictionary(MSG_MAIL_IDEA_KEY, DEFAULT_MAIL_IDEA);
		String feedback_form_bottom = getValueFromLangDictionary(MSG_MAIL_FEEDBACK_FORM_BOTTOM, DEFAULT_MAIL_FEEDBACK_BOTTOM);
		String thanks = getValueFromLangDictionary(MSG_MAIL_THANKS, DEFAULT_MAIL_THANKS);
		
		// Generate Mail Body
		String page_header = "<p style=\"margin-left:1em; text-indent:5%\">" + header + "</p>";
		// The block is framed by two identical dashed lines, and each detail ends with <br/>. Both
		// language lines show the device locale's display name.
		String developer_info = "--------" + dev_info_title + " " + dont_change + "--------" + "<br/>" +
				"Game Title: " + game_description + "<br/>" + "Game Type: " + aat_kit_description + "<br/>" + "AATKit: " + aat_version + "<br/>" +
				"DeviceName: " + phone_model + "<br/>" + "OS Version: " + android_version + "<br/>" +
				"Device Language: " + device_language + "<br/>" + "Game Language: " + device_language + "<br/>" +
				"ScreenDimension: " + screen_size + "<br/>" +
				"--------" + dev_info_title + " " + dont_change + "--------" + "<br/>";
		String feedback_form_header_section = "<br/>" + "--------" + feedback_form_header + "--------";
		String feedback_form_top_section = "<p style=\"margin-left:1em; text-indent:5%\">" + feedback_form_top + "</p>";
		// Each prompt is followed by three dash lines separated by blank lines, which give the
		// user room to type answers.
		String like_section = like + "<br/>" + "<br/>-<br/>" + "<br/>-<br/>" + "<br/>-<br/>";
		String dislike_section = dislike + "<br/>" + "<br/>-<br/>" + "<br/>-<br/>" + "<br/>-<br/>";
		String idea_section = idea + "<br/>" + "<br/>-<br/>" + "<br/>-<br/>" + "<br/>-<br/>";
		String feedback_form_bottom_section = "<p style=\"margin-left:1em; text-indent:5%\">" + feedback_form_bottom + "</p>";
		String thanks_section = "<p style=\"margin-left:1em; text-indent:5%\">" + thanks + "</p>";
		
		// The like and dislike sections get an extra <br/> after them. The idea section runs
		// straight into the closing paragraph.
		return "<!DOCTYPE html><html><body>" +
				page_header +
				developer_info +
				feedback_form_header_section +
				feedback_form_top_section + 
				like_section + "<br/>" +
				dislike_section + "<br/>" +
				idea_section + feedback_form_bottom_section +
				thanks_section +
				"</body></html>";
	}
	
	/**
	 * Creates an email intent for the given recipient, fills it with the localized subject and
	 * body, and opens a chooser. It starts an activity and shows a Toast, so
	 * PlatformHelper.openMailbox runs it on the UI thread.
	 */
	public void sendEmail(String strings_xml_file, String aat_version, String receiver_mail_adress, String game_title)
	{
		Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
		// The message/rfc822 type limits the chooser to apps that handle email messages.
		emailIntent.setType("message/rfc822");
		emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[]{receiver_mail_adress});
		
		// This must run before the title and body are built, because both read langDictionary. Its
		// result is ignored, so a missing or broken asset just leaves the English defaults.
		LoadFileLang(strings_xml_file);
		
		String mail_title = getMailTitle(game_title);
		String mail_body = getMailBody(game_title, aat_version);
		
		emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, mail_title);
		// Html.fromHtml turns the tags into styled text, and that styled text, not the raw HTML
		// string, is what the mail app receives.
		emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, Html.fromHtml(mail_body));
		
		try
		{
			// If no app can handle the chooser intent, ActivityNotFoundException is caught and a
			// short Toast is shown instead.
			PlatformHelper.instance().GetCurrentActivity().startActivity(Intent.createChooser(emailIntent, "Send mail..."));
		}
		catch (ActivityNotFoundException ex) {
		    Toast.makeText(PlatformHelper.instance().GetCurrentActivity().getApplicationContext(), "There are no email clients installed.", Toast.LENGTH_SHORT).show();
		}
	}
}
