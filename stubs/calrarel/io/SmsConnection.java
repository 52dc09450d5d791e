// Stand-in for a phone's SMS network, which this host lacks (microemu-jsr-120's sms:// connection
// is an empty placeholder): the client MessageConnection that FakeConnector opens for
// "sms://<number>". It makes text messages, and send prints "sms to <address>: <text>" and
// records the message in sent; nothing is charged or granted. The run's system property
// sms.network=off takes the network away: send then fails with an IOException, as on a phone
// without coverage.
package calrarel.io;

import java.io.IOException;
import java.util.Date;
import java.util.Vector;

import javax.wireless.messaging.Message;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.MessageListener;
import javax.wireless.messaging.TextMessage;

public class SmsConnection implements MessageConnection {

    /** The messages sent so far, in order. */
    public static final Vector<TextMessage> sent = new Vector<TextMessage>();

    private final String address;

    /** address is "sms://", a number of digits with an optional leading '+', and an optional ":port". */
    SmsConnection(String address) {
        if (!address.matches("sms://\\+?[0-9]+(:[0-9]+)?")) {
            throw new IllegalArgumentException("bad SMS address: " + address);
        }
        this.address = address;
    }

    public Message newMessage(String type) {
        return newMessage(type, address);
    }

    public Message newMessage(String type, final String to) {
        if (!TEXT_MESSAGE.equals(type)) throw new IllegalArgumentException("only text messages: " + type);
        return new TextMessage() {
            private String where = to;
            private String text;

            public String getAddress() {
                return where;
            }

            public void setAddress(String address) {
                where = address;
            }

            public Date getTimestamp() {
                return null;
            }

            public String getPayloadText() {
                return text;
            }

            public void setPayloadText(String data) {
                text = data;
            }
        };
    }

    public int numberOfSegments(Message msg) {
        return 1;
    }

    public Message receive() throws IOException {
        throw new IOException("a client connection receives nothing");
    }

    public void send(Message msg) throws IOException {
        if ("off".equals(System.getProperty("sms.network"))) throw new IOException("no SMS network");
        TextMessage text = (TextMessage) msg;
        System.out.println("sms to " + text.getAddress() + ": " + text.getPayloadText());
        sent.addElement(text);
    }

    public void setMessageListener(MessageListener listener) {
    }

    public void close() {
    }
}
