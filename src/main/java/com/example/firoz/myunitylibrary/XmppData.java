package com.example.firoz.myunitylibrary;

/**
 * The xmpp id and public key that the backend holds for one address.
 */
public class XmppData {

    private String email;
    private String xmpp_id;
    private String public_key;

    public void setEmail(String email) {
        this.email = email;
    }

    public void setXmpp_id(String xmpp_id) {
        this.xmpp_id = xmpp_id;
    }

    public void setPublic_key(String public_key) {
        this.public_key = public_key;
    }

    @Override
    public String toString() {
        return email + " " + xmpp_id + " " + public_key;
    }
}
