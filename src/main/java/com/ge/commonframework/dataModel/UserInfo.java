/*
 * Holds an account's profile fields behind plain getters and setters, and turns them into the XML
 * element sequence the account requests carry. Setters store what they are given without checks.
 * toXmlString reads the values held at call time, escapes each text field and writes the two
 * question ids as numbers, so the profile has to be filled before it is serialised.
 */
package com.ge.commonframework.dataModel;

import android.text.TextUtils;

/**
 * Account profile of the XML account API (details, register). Text fields start empty.
 */
public class UserInfo {

    /**
     * Only toXmlString(true) writes this field; an accountdetails body built with false leaves it
     * out even when a password is set.
     */
    private String password = "";
    private String firstName = "";
    private String lastName = "";
    private String address = "";
    private String address2 = "";
    private String city = "";
    private String state = "";
    private String zip = "";
    private String country = "";
    private String phone = "";
    /**
     * Question ids default to 0 and are written as plain numbers, so an unset one appears as
     * <challengequestionid1>0</challengequestionid1>.
     */
    private int challengeQuestion1;
    private int challengeQuestion2;
    private String answer1 = "";
    private String answer2 = "";

    public String getPassword() {
        return password;
    }

    /**
     * Kept exactly as given, with no trimming or null check; toXmlString escapes whatever is held
     * when it runs.
     */
    public void setPassword(String password) {
        this.password = password;
    }

    public String getFirstName() {
        return firstName;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getAddress2() {
        return address2;
    }

    public void setAddress2(String address2) {
        this.address2 = address2;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    public String getZip() {
        return zip;
    }

    public void setZip(String zip) {
        this.zip = zip;
    }

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public int getChallengeQuestion1() {
        return challengeQuestion1;
    }

    public void setChallengeQuestion1(int challengeQuestion1) {
        this.challengeQuestion1 = challengeQuestion1;
    }

    public int getChallengeQuestion2() {
        return challengeQuestion2;
    }

    public void setChallengeQuestion2(int challengeQuestion2) {
        this.challengeQuestion2 = challengeQuestion2;
    }

    public String getAnswer1() {
        return answer1;
    }

    public void setAnswer1(String answer1) {
        this.answer1 = answer1;
    }

    public String getAnswer2() {
        return answer2;
    }

    public void setAnswer2(String answer2) {
        this.answer2 = answer2;
    }

    /**
     * The profile as the child elements of a registerrequest or accountdetails element, in the
     * tags UserInfoXmlParserHandler reads. The password goes in only for a registration.
     */
    public String toXmlString(boolean forRegister) {
        StringBuilder sb = new StringBuilder();
        // The password element is written first, so a registration body starts
        // <password>…</password><firstname>…
        if (forRegister) {
            sb.append("<password>").append(escapeXml(password)).append("</password>");
        }
        // Every text field is appended whatever its value, in this fixed tag order, so an empty
        // field gives an empty pair such as <address2></address2> rather than being left out.
        sb.append("<firstname>").append(escapeXml(firstName)).append("</firstname>");
        sb.append("<lastname>").append(escapeXml(lastName)).append("</lastname>");
        sb.append("<address>").append(escapeXml(address)).append("</address>");
        sb.append("<address2>").append(escapeXml(address2)).append("</address2>");
        sb.append("<city>").append(escapeXml(city)).append("</city>");
        sb.append("<state>").append(escapeXml(state)).append("</state>");
        sb.append("<zip>").append(escapeXml(zip)).append("</zip>");
        sb.append("<country>").append(escapeXml(country)).append("</country>");
        sb.append("<phone>").append(escapeXml(phone)).append("</phone>");
        // The ids are ints, so they go in unescaped.
        sb.append("<challengequestionid1>").append(challengeQuestion1).append("</challengequestionid1>");
        sb.append("<challengequestionid2>").append(challengeQuestion2).append("</challengequestionid2>");
        sb.append("<challengeanswer1>").append(escapeXml(answer1)).append("</challengeanswer1>");
        sb.append("<challengeanswer2>").append(escapeXml(answer2)).append("</challengeanswer2>");
        return sb.toString();
    }

    // Escapes text for use inside an XML element, as HttpsCloudConnect's requests do.
    private static String escapeXml(String s) {
        // htmlEncode turns &, <, >, double quotes and apostrophes into entities, so a city of A&B
        // is written as A&amp;B. A null input stays null.
        return s == null ? null : TextUtils.htmlEncode(s);
    }
}
