/*
 * Persists the member's profile, balances, tokens and app settings as strings in a private
 * SharedPreferences file named "mRecharge". Each named setter writes one key and commits it at
 * once, and each named getter reads it back with "" as the default. saveValue and getValue reach
 * any key, and getValue returns null when the key is absent. An instance holds nothing but the
 * preferences handle, so several PrefStore objects in one process see the same values.
 */
package app.dashboard;

import android.content.Context;
import android.content.SharedPreferences;

public class PrefStore {
    /**
     * Opened once in the constructor and used by every read and write.
     */
    SharedPreferences prefs;
    Context context;

    /**
     * Key names stored in the file, so renaming one leaves data saved under the old name
     * unreachable. Keys are case-sensitive, so "EmailID" and "emailId" are different entries.
     */
    static String MemberId = "memberId";
    static String MemberName = "memberName";
    static String Mobile = "mobile";
    static String Balance = "balance";
    static String Imei = "imei";
    static String FbToken = "FbToken";
    static String CompanyName = "companyName";
    static String MemberCode = "memberCode";
    static String EmailId = "EmailID";
    static String MemberType = "memberType";

    static String DmtBalance = "DmtBalance";
    /**
     * LockAmount, USER_PIN and user_choose are written by setters here and read back only through
     * getValue with the key constant.
     */
    static String LockAmount = "LockAmount";

    static String UniqueToken = "uniqueToken";

    static String UniqueCode = "uniqueCode";

    static String DistName = "DistName";
    static String DistNumber = "DistNumber";

    static String ServerUrl = "serverUrl";
    static String notice = "notice";

    static String Type = "type";

    static String USER_PIN = "user_pin";

    static String alert = "alert";

    static String user_choose = "user_choose";

    /**
     * MODE_PRIVATE limits the file to this app.
     */
    public PrefStore(Context context) {
        this.context = context;
        prefs = context.getSharedPreferences("mRecharge", Context.MODE_PRIVATE);
    }


    /**
     * Each setter opens an editor, puts one string and calls commit(), which writes to disk on the
     * calling thread before returning. Passing null removes the key, after which the getter
     * returns "" again.
     */
    public void setMemberId(String memberId) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(MemberId, memberId);
        editor.commit();
    }

    public void setMemberName(String memberName) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(MemberName, memberName);
        editor.commit();
    }

    public void setMobile(String mobile) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(Mobile, mobile);
        editor.commit();
    }

    public void setBalance(String balance) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(Balance, balance);
        editor.commit();
    }

    public void setImei(String imei) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(Imei, imei);
        editor.commit();
    }

    public void setFbToken(String fbToken) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(FbToken, fbToken);
        editor.commit();
    }

    public void setCompanyName(String companyName) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(CompanyName, companyName);
        editor.commit();
    }

    public void setMemberCode(String memberCode) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(MemberCode, memberCode);
        editor.commit();
    }
    public void setEmailId(String emailId) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(EmailId, emailId);
        editor.commit();
    }
    public void setMemberType(String memberType) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(MemberType, memberType);
        editor.commit();
    }

    // DMT Balance
    public void setDmtBalance(String dmtBalance) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(DmtBalance, dmtBalance);
        editor.commit();
    }

    public void setLockAmount(String lockAmount) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(LockAmount, lockAmount);
        editor.commit();
    }

    public void setUniqueToken(String uniqueToken) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(UniqueToken, uniqueToken);
        editor.commit();
    }

    public void setUniqueCode(String uniqueCode) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(UniqueCode, uniqueCode);
        editor.commit();
    }


    public void setDistName(String distName) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(DistName, distName);
        editor.commit();
    }

    public void setDistNumber(String distNumber) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(DistNumber, distNumber);
        editor.commit();
    }

    public void setServerUrl(String serverUrl) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(ServerUrl, serverUrl);
        editor.commit();
    }

    public void setNotice(String note) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(notice, note);
        editor.commit();
    }

    public void setType(String type) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(Type, type);
        editor.commit();
    }

    public boolean hasKey(String key) {
        // Also true when the stored value is an empty string, so it separates "never set" from
        // "set to empty", which the named getters cannot.
        if (prefs.contains(key)) return true;
        return false;
    }

    /**
     * Removing an absent key does nothing. Afterwards the named getter returns "" and getValue
     * returns null.
     */
    public void removeKey(String key) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.remove(key);
        editor.commit();
    }

    /**
     * getString throws ClassCastException if a non-string value sits under the key, and every
     * writer in this class stores strings.
     */
    public String getAlert() {
        return prefs.getString(alert, "");
    }

    /**
     * A missing key and an empty stored value both come back as "", so use hasKey to tell them
     * apart.
     */
    public String getMemberId() {
        return prefs.getString(MemberId, "");
    }

    public String getMemberName() {
        return prefs.getString(MemberName, "");
    }

    public String getMobile() {
        return prefs.getString(Mobile, "");
    }

    public String getBalance() {
        return prefs.getString(Balance, "");
    }

    public String getImei() {
        return prefs.getString(Imei, "");
    }

    public String getFbToken() {
        return prefs.getString(FbToken, "");
    }

    public String getCompanyName() {
        return prefs.getString(CompanyName, "");
    }

    public String getMemberCode() {
        return prefs.getString(MemberCode, "");
    }

    public String getEmailId() {
        return prefs.getString(EmailId, "");
    }

    public String getMemberType() {
        return prefs.getString(MemberType, "");
    }


    public String getDmtBalance() {
        return prefs.getString(DmtBalance, "");
    }


    public String getUniqueToken() {
        return prefs.getString(UniqueToken, "");
    }


    public String getUniqueCode() {
        return prefs.getString(UniqueCode, "");
    }


    public String getDistName() {
        return prefs.getString(DistName, "");
    }


    public String getDistNumber() {
        return prefs.getString(DistNumber, "");
    }


    public String getServerUrl() {
        return prefs.getString(ServerUrl, "");
    }

    public String getNotice() {
        return prefs.getString(notice, "");
    }

    public String getType() {
        return prefs.getString(Type, "");
    }

    /**
     * Unlike the named getters, this defaults to null for a missing key, so callers must check for
     * null.
     */
    public String getValue(String key) {
        return prefs.getString(key, null);
    }

    /**
     * Writes under any key, including the named ones, so saveValue(PrefStore.Balance, v) and
     * setBalance(v) store the same entry.
     */
    public void saveValue(String key, String value) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(key, value);
        editor.commit();
    }

    public void setAlert(String alert_value) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(alert, alert_value);
        editor.commit();
    }

    public void setUserPin(String user_pin) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(USER_PIN, user_pin);
        editor.commit();
    }

    public void setUserChoose(String user_choose_value) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(user_choose, user_choose_value);
        editor.commit();
    }

}
