/*
 * Sends one text message on a background thread. start() spawns a thread whose run() opens a
 * message connection, builds a message addressed to destination, sends it and closes the
 * connection. The platform system properties decide which connection URL is opened. Errors while
 * opening are swallowed, and a failed build or send still closes any connection that was opened.
 */
package unnamed;

import java.io.IOException;

import javax.microedition.io.Connector;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

public final class SmsSender implements Runnable {
   /**
    * Written and used only by run() on the worker thread.
    */
   private MessageConnection connection;
   private String destination;
   private String text;

   public SmsSender(byte priority, String destination, String text) {
      this.destination = destination;
      this.text = text;
   }

   public final void start() {
      (new Thread(this)).start();
   }

   public final void run() {
      try {
         String platform;
         if((platform = System.getProperty("microedition.platform")) != null) {
            platform = platform.toLowerCase();
         }

         // Sony Ericsson and LG devices open the connection on the destination address
         String sonyPlatform;
         if((sonyPlatform = System.getProperty("com.sonyericsson.java.platform")) != null || platform != null && platform.indexOf("lg") != -1) {
            this.connection = (MessageConnection)Connector.open(new StringBuffer().append("sms://").append(this.destination).toString());
         } else {
            // Other platforms open a server-mode connection on port 5000, so the destination comes
            // only from the address buildMessage sets on the message.
            this.connection = (MessageConnection)Connector.open("sms://:5000");
         }
      } catch (Exception e) {
         ;
      }

      TextMessage message;
      // A null message means that either the open or newMessage failed; the connection null check
      // below covers the case where the open itself failed.
      if((message = this.buildMessage()) != null) {
         try {
            this.connection.send(message);
         } catch (Exception e) {
            try {
               this.connection.close();
               return;
            } catch (IOException closeError) {
               return;
            }
         } catch (Throwable t) {
            try {
               // Errors that are not Exceptions still close the connection before they are
               // rethrown.
               this.connection.close();
            } catch (IOException closeError) {
               ;
            }

            throw t;
         }

         try {
            this.connection.close();
         } catch (IOException closeError) {
            ;
         }

      } else if(this.connection != null) {
         try {
            this.connection.close();
         } catch (IOException closeError) {
            ;
         }
      }
   }

   private TextMessage buildMessage() {
      try {
         // Any failure, including a null connection after a failed open, gives null instead of an
         // exception.
         TextMessage message = (TextMessage)this.connection.newMessage("text");
         message.setAddress(new StringBuffer().append("sms://").append(this.destination).toString());
         message.setPayloadText(this.text);
         return message;
      } catch (Exception e) {
         return null;
      }
   }
}
