/*
 * Holds one contact's display name and phone numbers as public fields.
 */
package com.prilalin.webviewrn.module.phone_contact;

public class ContactBean {
    public String name;
    public String[] phoneNumbers;
}
