package galaxy;

import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

import calrarel.CalraRel;
import calrarel.io.FakeConnector;

public final class e extends Thread {

    private String phone;
    private String text;
    private String subject;
    private volatile boolean sent = false;
    private volatile boolean done = false;
    private String result;

    static {
        CalraRel.classLoaded("galaxy.e");
    }

    public e(String phone, String text, String subject) {
        this.phone = phone;
        this.text = text;
        this.subject = subject;
        done = false;
    }

    /**
     * done goes back to false at the start and becomes true only after the attempt has finished,
     * whether it succeeded or failed.
     */
    public final void run() {
        done = false;
        try {
            MessageConnection conn = (MessageConnection) FakeConnector.open("sms://" + phone);
            try {
                TextMessage msg = (TextMessage) conn.newMessage("text");
                msg.setPayloadText(text);
                conn.send(msg);
                // sent is set only after send returns, and before the connection is closed.
                sent = true;
            } finally {
                conn.close();
            }
        } catch (Exception e) {
            sent = false;
            // For an IllegalArgumentException, result is left as it was, which is null unless it
            // was set earlier.
            if (!(e instanceof IllegalArgumentException)) {
                String html = buildHtml();
                result = Texts.get(Texts.sendFailed) + html;
            }
        }
        done = true;
    }

    /**
     * The result is empty when subject is null; otherwise the "<text>" and "<phone>" placeholders
     * in the messageDetails template are replaced with paragraphs holding the subject and phone,
     * and the whole is prefixed with "<br>".
     */
    private String buildHtml() {
        String html = "";
        if (subject != null) {
            String template = Texts.get(Texts.messageDetails);
            template = f.replaceAll(template, "<text>", "<p font=\"1\">" + subject + "</p>");
            template = f.replaceAll(template, "<phone>", "<p font=\"1\">" + phone + "</p>");
            html = "<br>" + template;
        }
        return html;
    }

    public final String getResult() {
        return result;
    }

    public final String getReport() {
        String html = buildHtml();
        return Texts.get(Texts.sendReport) + html;
    }

    public final boolean isSent() {
        return sent;
    }

    public final boolean isDone() {
        return done;
    }

    public static void staticClinitSuperClone() {
        CalraRel.classLoaded("galaxy.e");
    }

    public static void staticSuperCleaningRoutine() {
    }
}
