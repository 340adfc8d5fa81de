package com.dortavex.template;

import java.io.IOException;
import java.io.InputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;

/**
 * Asks the ad status from the URL in the JAD property STATUS-URL, by HTTP GET.
 */
public final class StatusChecker {

    private static StatusChecker instance;

    public static StatusChecker getInstance() {
        if (instance == null) {
            instance = new StatusChecker();
        }
        return instance;
    }

    /**
     * The reply's text, trimmed. With no STATUS-URL, or when the request fails, it throws.
     */
    public String fetchStatus() throws IOException {
        String url = MazeMidlet.midlet.getAppProperty("STATUS-URL");
        if (url == null) {
            throw new IOException("STATUS-URL is not set");
        }
        HttpConnection connection = (HttpConnection) Connector.open(url);
        try {
            if (connection.getResponseCode() != HttpConnection.HTTP_OK) {
                throw new IOException("status " + connection.getResponseCode());
            }
            InputStream in = connection.openInputStream();
            try {
                StringBuffer reply = new StringBuffer();
                int c;
                while ((c = in.read()) != -1) {
                    reply.append((char) c);
                }
                return reply.toString().trim();
            } finally {
                in.close();
            }
        } finally {
            connection.close();
        }
    }
}
