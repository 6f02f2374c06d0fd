/*
 * STAND-IN for the phone's SMS service: the "sms:" protocol for MicroEmulator, whose Connector
 * opens "<proto>:..." as org.microemu.cldc.<proto>.Connection. Each message sent is delivered by
 * printing one line to standard output: "SMS to <address>: <text>" (the address without "sms://").
 * Must be on the emulator's system classpath; never in the MIDlet jar.
 */
package org.microemu.cldc.sms;

import java.io.IOException;

import javax.wireless.messaging.Message;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

import org.microemu.microedition.io.ConnectionImplementation;

public class Connection implements MessageConnection, ConnectionImplementation {

    /** The address a client connection was opened on ("sms://<number>"); null for "sms://:port". */
    private String address;

    public javax.microedition.io.Connection openConnection(String name, int mode, boolean timeouts) {
        Connection connection = new Connection();
        if (!name.startsWith("sms://:")) {
            connection.address = name;
        }
        return connection;
    }

    public Message newMessage(String type) {
        if (!TEXT_MESSAGE.equals(type)) {
            throw new IllegalArgumentException("only text messages: " + type);
        }
        TextSms message = new TextSms();
        message.address = address;
        return message;
    }

    public void send(Message message) throws IOException {
        TextSms sms = (TextSms) message;
        if (sms.address == null) {
            throw new IllegalArgumentException("no address");
        }
        String to = sms.address.startsWith("sms://") ? sms.address.substring(6) : sms.address;
        System.out.println("SMS to " + to + ": " + sms.text);
        System.out.flush();
    }

    public void close() {
    }

    private static final class TextSms implements TextMessage {
        String address;
        String text;

        public void setAddress(String address) {
            this.address = address;
        }

        public void setPayloadText(String text) {
            this.text = text;
        }
    }
}
