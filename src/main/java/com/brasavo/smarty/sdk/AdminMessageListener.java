/*
 * Callback interface that receives a Smarty instance together with a message string.
 */
package com.brasavo.smarty.sdk;

interface AdminMessageListener {
    void onAdminMessage(Smarty smarty, String message);
}
