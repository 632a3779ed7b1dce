package com.welrovex.message;

import com.welrovex.smtp.SMTPTest;

/**
 * Sends e-mail through SMTPTest.sendMessage, which already holds this logic.
 */
public class OEmailSender extends SMTPTest
{
}
