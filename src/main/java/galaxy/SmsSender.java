package galaxy;

import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

import calrarel.CalraRel;
import calrarel.io.FakeConnector;

/**
 * Asynchronous message transmitter.
 */
public final class SmsSender extends Thread {
    /** phone number */
    private String phone;
    /** message that gets sent */
    private String message;
    /** text shown in the message body */
    private String bodyText;

    /** TRUE if the message has been sent */
    private volatile boolean sent = false;

    /** set to TRUE if sending has ended (with success or error) */
    private volatile boolean finished = false;
    /** error text of the last failed send */
    private volatile String result;

    static {
        CalraRel.classLoaded("galaxy.s");
    }

    /**
     * Constructs a new sender.
     */
    public SmsSender(String phone, String message, String bodyText) {
        this.phone = phone;
        this.message = message;
        this.bodyText = bodyText;
        this.finished = false;
    }

    /*
     * Sends a new SMS message. This method runs concurrently.
     */
    public final void run() {
        // run() can be entered again on the same object; the flags are reset here but result is
        // not cleared.
        finished = false;
        MessageConnection smsconn = null;
        try {
            String address = "sms://" + phone;
            // open connection
            smsconn = (MessageConnection) FakeConnector.open(address);
            // build and populate message
            TextMessage txtmessage = (TextMessage) smsconn.newMessage(MessageConnection.TEXT_MESSAGE);
            txtmessage.setPayloadText(message);
            // send the message
            smsconn.send(txtmessage);
            // Set before close(), so a failure while closing still leaves sent false through the
            // catch below.
            sent = true;
            // close the connection
            smsconn.close();
        } catch (Exception e) {
            sent = false;
            if (smsconn != null) {
                try {
                    smsconn.close();
                } catch (Exception ce) {
                    // ignore
                }
            }
            // IllegalArgumentException leaves result untouched, so a caller sees the error text of
            // any earlier failed send or null.
            if (e instanceof IllegalArgumentException) {
                // no error text is produced for this exception
            } else {
                String body = buildBody();
                result = Messages.get(Messages.SMS_ERROR_PREFIX) + body;
            }
        }
        // Written last; a polling thread should read isFinished() before
        // trusting isSent() or getResult().
        finished = true;
    }

    /*
     * Builds and returns the message text body.
     */
    private String buildBody() {
        // With no body text the body stays empty and neither the description nor the error text
        // gets a break or phone line.
        String body = "";
        if (bodyText != null) {
            body = Utils.replace(Messages.get(Messages.SMS_BODY_TEMPLATE), "<text>", "<p font=\"1\">" + bodyText + "</p>");
            // The phone placeholder is replaced only after the text placeholder, so a phone tag
            // inside bodyText is replaced as well.
            body = "<br>" + Utils.replace(body, "<phone>", "<p font=\"1\">" + phone + "</p>");
        }
        return body;
    }

    /** returns the error text of the last failed send, if any. */
    public final String getResult() {
        return result;
    }

    /** returns the description text followed by the message body */
    public final String getDescription() {
        // build body
        String body = buildBody();
        // build message and return it
        return Messages.get(Messages.SMS_DESCRIPTION_PREFIX) + body;
    }

    /** returns TRUE if the message has been sent successfully */
    public final boolean isSent() {
        return sent;
    }

    /** returns TRUE if the message has finished to send its message */
    public final boolean isFinished() {
        return finished;
    }

    public static void staticClinitSuperClone() {
        CalraRel.classLoaded("galaxy.s");
    }

    public static void staticSuperCleaningRoutine() {
    }
}
