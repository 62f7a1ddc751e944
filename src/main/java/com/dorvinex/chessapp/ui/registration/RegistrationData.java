/*
 * Holds one registration's form values as plain strings plus an AuthRequest, so the form can fill
 * it field by field before RegistrationHelper reads it back to build the server call. Nothing is
 * checked or converted here. Each field starts null and stays null until its setter runs, and each
 * getter returns exactly what was stored.
 */
package com.dorvinex.chessapp.ui.registration;

import com.quatelio.selmetec.model.AuthRequest;

public class RegistrationData {
    /**
     * The fields are package-private, so classes in this package can reach them directly as well
     * as through the accessors.
     */
    String playerId;
    String firstName;
    String lastName;
    String email;
    String country;
    String pincode;
    String orderNo;
    String deliveryDate;
    String serialNo;
    /**
     * Not filled from the form: RegistrationHelper.submitRegistration sets it from the signed-in
     * user's uid and a fresh ID token before the data is sent.
     */
    AuthRequest authRequest;
    String countryFed;
    String macId;
    String boardType;
    String fwVersion;
    /**
     * Kept as raw text; no date format is parsed or enforced here, and the same holds for
     * deliveryDate.
     */
    String dateOfBirth;
    String purchasedFrom;
    String partnerName;

    public void setOrderNo(String orderNo) {
        this.orderNo = orderNo;
    }

    public void setPartnerName(String partnerName) {
        this.partnerName = partnerName;
    }

    public void setPincode(String pincode) {
        this.pincode = pincode;
    }

    public void setPlayerId(String playerId) {
        this.playerId = playerId;
    }

    public void setPurchasedFrom(String purchasedFrom) {
        this.purchasedFrom = purchasedFrom;
    }

    public void setSerialNo(String serialNo) {
        this.serialNo = serialNo;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    /**
     * Returns null until setAuthRequest has run, which RegistrationHelper does only after its
     * token request succeeds.
     */
    public AuthRequest getAuthRequest() {
        return authRequest;
    }

    public String getBoardType() {
        return boardType;
    }

    public String getCountry() {
        return country;
    }

    public String getCountryFed() {
        return countryFed;
    }

    public String getDateOfBirth() {
        return dateOfBirth;
    }

    public String getDeliveryDate() {
        return deliveryDate;
    }

    public String getEmail() {
        return email;
    }

    public String getFwVersion() {
        return fwVersion;
    }

    public String getMacId() {
        return macId;
    }

    public String getOrderNo() {
        return orderNo;
    }

    public String getPartnerName() {
        return partnerName;
    }

    public String getPincode() {
        return pincode;
    }

    public String getPlayerId() {
        return playerId;
    }

    public String getPurchasedFrom() {
        return purchasedFrom;
    }

    public String getSerialNo() {
        return serialNo;
    }

    public String getFirstName() {
        return firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public void setAuthRequest(AuthRequest authRequest) {
        this.authRequest = authRequest;
    }

    public void setBoardType(String boardType) {
        this.boardType = boardType;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public void setCountryFed(String countryFed) {
        this.countryFed = countryFed;
    }

    public void setDateOfBirth(String dateOfBirth) {
        this.dateOfBirth = dateOfBirth;
    }

    public void setDeliveryDate(String deliveryDate) {
        this.deliveryDate = deliveryDate;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setFwVersion(String fwVersion) {
        this.fwVersion = fwVersion;
    }

    public void setMacId(String macId) {
        this.macId = macId;
    }

    @Override
    public String toString() {
        // Writes every field in declaration order. Several labels differ from the field names
        // (playerid, fName, lName, macid, fwver, dateofBirth) and the prefix is RegistrationObj,
        // so log searches must use these labels. An unset field prints as 'null' inside the
        // quotes. authRequest is unquoted and is shown through its own toString.
        return "RegistrationObj{" +
                "playerid='" + playerId + '\'' +
                ", fName='" + firstName + '\'' +
                ", lName='" + lastName + '\'' +
                ", email='" + email + '\'' +
                ", country='" + country + '\'' +
                ", pincode='" + pincode + '\'' +
                ", orderNo='" + orderNo + '\'' +
                ", deliveryDate='" + deliveryDate + '\'' +
                ", serialNo='" + serialNo + '\'' +
                ", authRequest=" + authRequest +
                ", countryFed='" + countryFed + '\'' +
                ", macid='" + macId + '\'' +
                ", boardType='" + boardType + '\'' +
                ", fwver='" + fwVersion + '\'' +
                ", dateofBirth='" + dateOfBirth + '\'' +
                ", purchasedFrom='" + purchasedFrom + '\'' +
                ", partnerName='" + partnerName + '\'' +
                '}';
    }
}
