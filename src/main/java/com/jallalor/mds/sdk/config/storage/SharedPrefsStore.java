/*
 * Persists the app's settings, login data, device identifiers and connection endpoints as typed
 * key/value pairs in one Android SharedPreferences file. getInstance opens that file once and
 * keeps both the preferences object and a single Editor in static fields, so every accessor works
 * through the same pair. Getters read the preferences directly, except readFallbackSerial, which
 * reads a text file. Each setter stages its value on the shared Editor and commits before
 * returning. A few accessor pairs also take the class lock, and several public methods are aliases
 * that forward to another accessor and therefore share its key.
 */
package com.jallalor.mds.sdk.config.storage;

import android.content.Context;
import android.content.SharedPreferences;

import com.jallalor.mds.sdk.config.AppDirectories;
import com.jallalor.mds.sdk.httpbean.VciDevice;
import com.jallalor.mds.sdk.okhttp.utils.GsonUtils;
import com.jallalor.mds.sdk.util.MenuConfig;
import com.jallalor.mds.sdk.vin.network.VinService;

import java.io.File;

/**
 * Singleton wrapper around one named SharedPreferences file; every write is committed at once.
 */
public class SharedPrefsStore {

    /**
     * Read side of the file chosen by the first getInstance call. It is static, so the single
     * instance and every method share it, and it never changes after that first call.
     */
    private static SharedPreferences prefs;
    /**
     * One Editor reused by every setter. Because commit writes everything staged on it, a value
     * another thread has just put can be committed by this thread's setter along with its own.
     */
    private static SharedPreferences.Editor editor;

    /**
     * volatile lets the unlocked test in getInstance see a fully built instance, together with the
     * prefs and editor assigned before it.
     */
    private static volatile SharedPrefsStore instance;

    /**
     * The arguments matter only on the first call. After that the stored instance is returned and
     * context and sharedName are ignored, so getInstance(ctx, "other") still reads and writes the
     * file named on the first call. The Context is used only to open the preferences.
     */
    public static SharedPrefsStore getInstance(Context context, String sharedName) {
        // Fast path: once initialised, callers return without taking the class lock.
        if (instance == null) {
            synchronized (SharedPrefsStore.class) {
                // Rechecked under the class lock, so two threads that both pass the first test
                // open the file and create the Editor only once.
                if (instance == null) {
                    // prefs and editor are set before instance, so a thread that sees the
                    // instance also sees them
                    prefs = context.getSharedPreferences(sharedName, Context.MODE_PRIVATE);
                    editor = prefs.edit();
                    instance = new SharedPrefsStore();
                }
            }
        }
        return instance;
    }

    /**
     * Returns defValue when the key is absent. Android's typed getters throw ClassCastException if
     * the key was stored under another type, so each key must always be read with the type it was
     * written with.
     */
    private String getString(String key, String defValue) {
        return prefs.getString(key, defValue);
    }

    /**
     * Stages the value on the shared editor and commits it at once. commit writes to disk on the
     * calling thread, and its boolean result is discarded here, so a failed write goes unreported
     * to the caller.
     */
    private void putString(String key, String value) {
        editor.putString(key, value).commit();
    }

    private int getInt(String key, int defValue) {
        return prefs.getInt(key, defValue);
    }

    /**
     * Same pattern as putString: put on the shared editor, then commit synchronously.
     */
    private void putInt(String key, int value) {
        editor.putInt(key, value).commit();
    }

    /**
     * defValue is a boxed Long that is unboxed for the platform call; every caller in this class
     * passes 0L.
     */
    private long getLong(String key, Long defValue) {
        return prefs.getLong(key, defValue);
    }

    private void putLong(String key, long value) {
        editor.putLong(key, value).commit();
    }

    /**
     * Boolean reader used by all the flag getters; it returns defValue until the key is first
     * written.
     */
    private boolean getBoolean(String key, boolean defValue) {
        return prefs.getBoolean(key, defValue);
    }

    private void putBoolean(String key, boolean value) {
        editor.putBoolean(key, value).commit();
    }


    /**
     * Uses prefs and editor directly instead of the helpers, with the same effect: default false,
     * and the write is committed immediately.
     */
    public boolean isPasswordStatus() {
        return prefs.getBoolean("PASSWORD_STATUS", false);
    }

    public void setPasswordStatus(boolean passwordStatus) {
        editor.putBoolean("PASSWORD_STATUS", passwordStatus).commit();
    }

    /**
     * LOGIN_PHONE is also written by setUserPhone. It is a different key from SpLoginPhone.
     */
    public String getLoginPhone() {
        return getString("LOGIN_PHONE", "");
    }

    public void setLoginPhone(String loginPhone) {
        putString("LOGIN_PHONE", loginPhone);
    }
    public String getQdAppVersion() {
        return getString("qd_app_version", "");
    }

    public void setQdAppVersion(String version) {
        putString("qd_app_version", version);
    }

    public void setGetInformation(boolean getInformation) {
        putBoolean("get_information", getInformation);
    }

    /**
     * Defaults to false until setGetInformation stores a value.
     */
    public boolean isGetInformation() {
        return getBoolean("get_information", false);
    }

    /**
     * vci状态
     */
    public String getVciStatus(){
        return getString("vci_status", "");
    }

    public void setVciStatus(String vciStatus) {
        putString("vci_status", vciStatus);
    }

    /**
     * Stored as an int under "vcicount". It is a separate key from vci_error_count, which has its
     * own locked accessors.
     */
    public int getVciCount() {
        return getInt("vcicount", 0);
    }

    public void setVciCount(int vciCount) {
        putInt("vcicount", vciCount);
    }

    public String getFtpUser() {
        return getString("FTP_USER", "");
    }

    public void setFtpUser(String ftpUser) {
        putString("FTP_USER", ftpUser);
    }

    public String getFtpPwd() {
        return getString("FTP_PWD", "");
    }

    public void setFtpPwd(String ftpPwd) {
        putString("FTP_PWD", ftpPwd);
    }

    /**
     * Defaults to true, so a file that has never held this key reports the flag as set.
     */
    public boolean isRemoteQuestFinish() {
        return getBoolean("RemoteQuestFinish", true);
    }

    public void setRemoteQuestFinish(boolean remote_quest_finish) {
        putBoolean("RemoteQuestFinish", remote_quest_finish);
    }

    public boolean isScan13400() {
        return getBoolean("scan_13400", false);
    }

    public void setScan13400(boolean isChecked) {
        putBoolean("scan_13400", isChecked);
        String message = "saveScan13400Flag: isChecked:" + isChecked;
    }

    public String getBusinessInfo() {
        return getString("BUSINESS_INFO", "");
    }

    public void setBusinessInfo(String businessInfo) {
        putString("BUSINESS_INFO", businessInfo);
    }

    public void setDownloadVehicleData(String downloadVehicleData) {
        putString("download_vehicle_data", downloadVehicleData);
    }


    /**
     * Unlike most string getters here, this returns "0" rather than "" when unset, so an isEmpty
     * test will not detect the unset state.
     */
    public String getVehicleDataMd5() {
        return getString("vehicle_data_md5", "0");
    }

    public void setVehicleDataMd5(String vehicleDataMd5) {
        putString("vehicle_data_md5", vehicleDataMd5);
    }

    public void setMdsPath(String mdsPath) {
        putString("MDS_PATH", mdsPath);
    }

    /**
     * Returns "" until setMdsPath has stored a path.
     */
    public String getMdsPath() {
        return getString("MDS_PATH", "");
    }


    /**
     * readLoginState forwards here, so both read the same readThrough key.
     */
    public boolean isReadThrough() {
        return getBoolean("readThrough", false);
    }

    public void setReadThrough(boolean readThrough) {
        putBoolean("readThrough", readThrough);
    }


    public String getUpdateDetail() {
        return getString("UPDATE_DETAIL", "");
    }

    public void setUpdateDetail(String updateDetail) {
        putString("UPDATE_DETAIL", updateDetail);
    }




    /**
     * recordTaskId forwards here, so both write the same taskId int key.
     */
    public void setTaskId(int taskId) {
        putInt("taskId", taskId);
    }

    public String getTestPerson() {
        return getString("test_person", "");
    }

    public void setTestPerson(String testPerson) {
        putString("test_person", testPerson);
    }

    public void setTestInstitution(String testInstitution) {
        putString("Test_Institution", testInstitution);
    }

    public String getScanFee() {
        return getString("scanFee", "");
    }

    public void setScanFee(String scanFee) {
        putString("scanFee", scanFee);
    }

    public void setDownloadedVersion(String version) {
        putString("DOWNLOADED_VERSION", version);
    }

    /**
     * Defaults to "0", matching getVehicleDataMd5, rather than "".
     */
    public String getDownloadedVersion() {
        return getString("DOWNLOADED_VERSION", "0");
    }

    public void setVoicePrompts(boolean voicePrompts) {
        putBoolean("VoicePrompts", voicePrompts);
    }

    public boolean isVoicePrompts() {
        return getBoolean("VoicePrompts", false);
    }

    public void setAutoWakeup(boolean autoWakeup) {
        putBoolean("AutoWakeup", autoWakeup);
    }

    /**
     * Defaults to true until setAutoWakeup stores false.
     */
    public boolean isAutoWakeup() {
        return getBoolean("AutoWakeup", true);
    }



    /**
     * Defaults to true when the QDTIPS key is absent.
     */
    public boolean isQdtips() {
        return getBoolean("QDTIPS", true);
    }


    public void setMessageUnReadCount(int unReadCount) {
        putInt("message_un_read_count", unReadCount);
    }
    /**
     * Alias of setMessageUnReadCount; both write message_un_read_count, which
     * getMessageUnReadCount reads with a default of 0.
     */
    public void setUnreadCount(int unreadCount) {
        setMessageUnReadCount(unreadCount);
    }

    public int getMessageUnReadCount() {
        return getInt("message_un_read_count", 0);
    }


    public void setAnCheContactPhone(String anCheContactPhone) {
        putString("an_che_contact_phone", anCheContactPhone);
    }
    /**
     * The license plate letters and the full plate are two independent keys; writing one does not
     * change the other.
     */
    public String getAnCheLicensePlateLetters() {
        return getString("an_che_license_plate_letters", "");
    }

    public void setAnCheLicensePlateLetters(String anCheLicensePlateLetters) {
        putString("an_che_license_plate_letters", anCheLicensePlateLetters);
    }

    public String getAnCheLicensePlate() {
        return getString("an_che_license_plate", "");
    }

    public void setAnCheLicensePlate(String anCheLicensePlate) {
        putString("an_che_license_plate", anCheLicensePlate);
    }


    public void setAnCheContact(String anCheContact) {
        putString("an_che_contact", anCheContact);
    }


    /**
     * Diagnosis path and base diagnosis path are separate keys, each defaulting to "".
     */
    public String getAncheDiagnosisPath() {
        return getString("anche_diagnosis_path", "");
    }

    public void setAncheDiagnosisPath(String ancheDiagnosisPath) {
        putString("anche_diagnosis_path", ancheDiagnosisPath);
    }
    public void setAncheBasediagnosisPath(String ancheBasediagnosisPath) {
        putString("anche_basediagnosis_path", ancheBasediagnosisPath);
    }
    public String getAncheBasediagnosisPath() {
        return getString("anche_basediagnosis_path", "");
    }

    public void setAncheRouteMenu(String ancheRouteMenu) {
        putString("anche_route_menu", ancheRouteMenu);
    }
    public String getAncheRouteMenu() {
        return getString("anche_route_menu", "");
    }

    public void setNewVersion(String newVersion) {
        putString("NEW_VERSION", newVersion);
    }

    public String getNewVersion() {
        return getString("NEW_VERSION", "");
    }

    public void setHasApkNewVersion(boolean hasApkNewVersion) {
        putBoolean("has_apk_new_version", hasApkNewVersion);
    }

    /**
     * Builds one key per VIN, so each vehicle has its own flag. For example, vin "ABC" writes
     * "sun_report_ABC". A null vin becomes the key "sun_report_null" through string concatenation.
     */
    public void setSunReport(String vin, boolean put) {
        putBoolean("sun_report_" + vin, put);
    }

    public void setAutoUpgrade(boolean autoUpgrade) {
        putBoolean("autoUpgrade", autoUpgrade);
    }

    /**
     * Defaults to true until setAutoUpgrade stores false.
     */
    public boolean isAutoUpgrade() {
        return getBoolean("autoUpgrade", true);
    }


    public void setAlineSystem(boolean wired) {
        putBoolean("alineSystem", wired);
    }

    /**
     * Defaults to true; the setter's parameter is named wired, but the key is alineSystem.
     */
    public boolean isAlineSystem() {
        return getBoolean("alineSystem", true);
    }


    /**
     * Stored as a long under currentTime and read back by getCurrentTime with a default of 0.
     */
    public void setCurrentTime(long currentTime) {
        putLong("currentTime", currentTime);
    }

    public long getCurrentTime() {
        return getLong("currentTime", 0L);
    }


    public void setApkVerify(String apkVerify) {
        putString("apk_verify", apkVerify);
    }


    public String getApkCurrentVerify() {
        return getString("apk_current_verify", "");
    }

    public void setPlateNum(String plateNum) {
        putString("plate_num", plateNum);
    }

    public String getPlateNum() {
        return getString("plate_num", "");
    }

    public void setApkName(String apkName) {
        putString("APK_NAME", apkName);
    }


    /**
     * Stored as an int, so the largest size it can hold is 2147483647.
     */
    public void setApkFileSize(int apkFileSize) {
        putInt("APK_FILE_SIZE", apkFileSize);
    }

    public int getApkFileSize() {
        return getInt("APK_FILE_SIZE", 0);
    }


    /**
     * Writes UPDATE_PATH_URL, the key that getUpdatePathUrl reads.
     */
    public void setNewUrl(String updatePathUrl) {
        putString("UPDATE_PATH_URL", updatePathUrl);
    }

    /**
     * Defaults to "0" rather than "" when no URL has been stored.
     */
    public String getUpdatePathUrl() {
        return getString("UPDATE_PATH_URL", "0");
    }


    public void setCurrentCompany(int currentCompany) {
        putInt("current_company", currentCompany);
    }

    /**
     * Returns 0 until setCurrentCompany stores a value.
     */
    public int getCurrentCompany() {
        return getInt("current_company", 0);
    }
    public void setThinMode(boolean thinMode) {
        putBoolean("thin_mode", thinMode);
    }

    public boolean isThinMode() {
        return getBoolean("thin_mode", false);

    }



    /**
     * Stored as a long under alarm_time, with 0 returned by getAlarmTime when unset.
     */
    public void setAlarmTime(long time) {
        putLong("alarm_time", time);
    }

    public long getAlarmTime() {
        return getLong("alarm_time", 0L);
    }

    /**
     * Stored as an int under anche_select_item, with a default of 0.
     */
    public void setAncheSelectItem(int anche_select_item) {
        putInt("anche_select_item", anche_select_item);
    }
    public int getAncheSelectItem() {
        return getInt("anche_select_item", 0);
    }

    public void setUnJudgeDtc(boolean un_judge_dtc) {
        putBoolean("un_judge_dtc", un_judge_dtc);
    }

    public void setUnJudgeResult(boolean value) {
        putBoolean("un_judge_result", value);
    }
    public boolean isUnJudgeResult() {
        return getBoolean("un_judge_result", false);
    }

    public void setJumpTestInfo(boolean value) {
        putBoolean("jump_test_info", value);
    }
    public boolean isJumpTestInfo() {
        return getBoolean("jump_test_info", false);
    }

    public void setUnJudgeReadyState(boolean value) {
        putBoolean("un_judge_ready_state", value);
    }
    public boolean isUnJudgeReadyState() {
        return getBoolean("un_judge_ready_state", false);
    }

    public boolean isUnJudgeDtc() {
        return getBoolean("un_judge_dtc", false);
    }

    /**
     * Writes anche_wait_check_addr, the key that getAncheWaitCheckAddr reads.
     */
    public void setAnheWaitCheckAddr(String anche_wait_check_addr) {
        putString("anche_wait_check_addr", anche_wait_check_addr);
    }

    public String getAncheWaitCheckAddr() {
        return getString("anche_wait_check_addr", "");
    }


    /**
     * The wait-check port is kept as a String, while the socket ports below are ints defaulting to
     * 0, so each port must be read with its own getter type.
     */
    public String getAncheWaitCheckPort() {
        return getString("anche_wait_check_port", "");
    }


    public void setAncheWaitCheckPort(String anche_wait_check_port) {
        putString("anche_wait_check_port", anche_wait_check_port);
    }

    public String getAncheSocketAddr() {
        return getString("anche_socket_addr", "");
    }

    public void setAncheSocketAddr(String anche_socket_addr) {
        putString("anche_socket_addr", anche_socket_addr);
    }

    /**
     * Returns 0 when no port has been stored.
     */
    public int getAncheSocketPort() {
        return getInt("anche_socket_port", 0);
    }

    public void setAncheSocketPort(int anche_socket_port) {
        putInt("anche_socket_port", anche_socket_port);
    }

    public String getAncheCaption() {
        return getString("anche_caption", "");
    }


    public void setAncheCaption(String anche_caption) {
        putString("anche_caption", anche_caption);
    }

    public String getAnjieSocketAddr() {
        return getString("anjie_socket_addr", "");
    }

    public void setAnjieSocketAddr(String anjie_socket_addr) {
        putString("anjie_socket_addr", anjie_socket_addr);
    }

    /**
     * An int key like anche_socket_port, with a default of 0.
     */
    public int getAnjieSocketPort() {
        return getInt("anjie_socket_port", 0);
    }

    public void setAnjieSocketPort(int anjie_socket_port) {
        putInt("anjie_socket_port", anjie_socket_port);
    }


    /**
     * Returns the String "8123" until a port is stored; callers get text, not a number.
     */
    public String getObdPrintPort() {
        return getString("obd_print_port", "8123");
    }

    public void setObdPrintPort(String obd_print_port) {
        putString("obd_print_port", obd_print_port);
    }


    /**
     * The class lock makes this read wait for any locked setter, but it does not make a
     * read-then-write atomic. setVciErrorCount(getVciErrorCount() + 1) takes and releases the lock
     * twice, so two threads can both read 3 and both write 4.
     */
    public int getVciErrorCount() {
        synchronized (SharedPrefsStore.class) {
            return getInt("vci_error_count", 0);
        }
    }

    /**
     * Holds the same class lock as getInstance and the other locked pairs. Unlocked setters still
     * commit through the same editor without taking it.
     */
    public void setVciErrorCount(int vciErrorCount) {
        synchronized (SharedPrefsStore.class) {
            putInt("vci_error_count", vciErrorCount);
        }
    }

    public int getAppVersionCode() {
        return getInt("app_version_code", 0);
    }

    public void setAppVersionCode(int versionCode) {
        putInt("app_version_code", versionCode);
    }

    /**
     * Read under the class lock so it does not interleave with setScanningWaitInfo.
     */
    public String getScanningWaitInfo() {
        synchronized (SharedPrefsStore.class) {
            return getString("scanning_wait_info", "");
        }
    }

    public void setScanningWaitInfo(String scanningWaitInfo) {
        synchronized (SharedPrefsStore.class) {
            putString("scanning_wait_info", scanningWaitInfo);
        }
    }

    public void setInputVin(String inputVin) {
        putString("input_vin", inputVin);
    }

    public String getInputVin() {
        return getString("input_vin", "");
    }



    /**
     * Locked the same way as getScanCountFirstTime; the value is a long that defaults to 0.
     */
    public void setScanCountFirstTime(long firstTime) {
        synchronized (SharedPrefsStore.class) {
            putLong("scan_count_first_time", firstTime);
        }
    }

    public long getScanCountFirstTime() {
        synchronized (SharedPrefsStore.class) {
            return getLong("scan_count_first_time", 0L);
        }
    }

    public boolean isLocalReadThrough() {
        return getBoolean("localReadThrough", false);
    }

    public void setLocalReadThrough(boolean localReadThrough) {
        putBoolean("localReadThrough", localReadThrough);
    }


    public boolean isLoginPswState() {
        return getBoolean("login_psw_state", false);
    }

    /**
     * Puts and commits in two statements instead of using putBoolean; the stored result is the
     * same.
     */
    public void setLoginPswState(boolean settingLoginPswState) {
        editor.putBoolean("login_psw_state", settingLoginPswState);
        editor.commit();
    }
    /**
     * setPassword forwards here, so both write LOGIN_PASS_WORD.
     */
    public void setLoginPassWord(String loginPassWord) {
        putString("LOGIN_PASS_WORD", loginPassWord);
    }

    public String getLoginPassWord() {
        return getString("LOGIN_PASS_WORD", "");
    }

    public void setLoginFlag(boolean loginFlag) {
        putBoolean("login_flag", loginFlag);
    }


    /**
     * getAccessToken and setAccessToken forward to this key, so the token and the access token are
     * one stored value.
     */
    public String getToken() {
        return getString("token", "");
    }

    public void setToken(String token) {
        putString("token", token);
    }

    /**
     * The master and second menu versions are separate int keys, each defaulting to 0.
     */
    public int getMenuMasterVersion() {
        return getInt("menu_master_version", 0);
    }

    public void setMenuMasterVersion(int menuMasterVersion) {
        putInt("menu_master_version", menuMasterVersion);
    }
    public int getMenuSecondVersion() {
        return getInt("menu_second_version", 0);
    }

    public void setMenuSecondVersion(int menuSecondVersion) {
        putInt("menu_second_version", menuSecondVersion);
    }

    public String getGuid() {
        return getString("guid", "");
    }

    /**
     * 登录的会话凭证: 登录时服务器给的 guid
     */
    public String getSessionToken() {
        // Forwards to getGuid, so there is no separate session key.
        return getGuid();
    }

    /**
     * First updates the guid held by VinService's request info manager and passes null to its
     * saveEobdToken, then persists the guid. The in-memory value therefore changes before the
     * commit, and if either VinService call throws, the new guid is not stored.
     */
    public void setGuid(String guid) {
        VinService.getInstance().getRequestInfoDataManager().guid = guid;
        VinService.getInstance().getRequestInfoDataManager().saveEobdToken(null);
        putString("guid", guid);
    }

    /**
     * The only string getter here whose default is null, so callers must handle null as well as
     * stored text.
     */
    public String getEodbToken() {
        return getString("eodb_token", null);
    }

    public void setEodbToken(String eodbToken) {
        putString("eodb_token", eodbToken);
    }

    public String getLoginUser() {
        return getString("LOGIN_USER", "");
    }

    public void setLoginUser(String loginUser) {
        putString("LOGIN_USER", loginUser);
    }

    public String getLoginUserName() {
        return getString("LOGIN_USER_NAME", "");
    }

    public void setLoginUserName(String loginUserName) {
        putString("LOGIN_USER_NAME", loginUserName);
    }

    public String getSpLoginPhone() {
        return getString("SpLoginPhone", "");
    }

    public void setSpLoginPhone(String spLoginPhone) {
        putString("SpLoginPhone", spLoginPhone);
    }

    public String getTechInfo() {
        return getString("TECH_INFO", "");
    }

    public void setTechInfo(String techInfo) {
        putString("TECH_INFO", techInfo);
    }

    public String getChiDaDieselTest() {
        return getString("chi_da_diesel_test", "");
    }

    public void setChiDaDieselTest(String diesel_test) {
        putString("chi_da_diesel_test", diesel_test);
    }

    public String getChiDaVisualTest() {
        return getString("chi_da_visual_test", "");
    }

    public void setChiDaVisualTest(String visual_test) {
        putString("chi_da_visual_test", visual_test);
    }

    public String getChiDaAddr() {
        return getString("chi_da_addr", "");
    }

    public void setChiDaAddr(String chi_da_addr) {
        putString("chi_da_addr", chi_da_addr);
    }
    public String getChiDaPort() {
        return getString("chi_da_port", "");
    }

    public void setChiDaPort(String chi_da_port) {
        putString("chi_da_port", chi_da_port);
    }

    /**
     * Write-only flag under chi_da_login_flag; no reader for it appears in this class.
     */
    public void setChiDaLoginFlag(boolean chiDaLoginFlag) {
        putBoolean("chi_da_login_flag", chiDaLoginFlag);
    }

    public boolean isAgreePrivacy() {
        return getBoolean("agree_privacy", false);
    }

    public void setAgreePrivacy(boolean agree) {
        putBoolean("agree_privacy", agree);
    }

    /**
     * Returns the String "50" until a page size is stored.
     */
    public String getChiDaPageSize() {
        return getString("chi_da_page_size", "50");
    }

    public void setChiDaPageSize(String chi_da_page_size) {
        putString("chi_da_page_size", chi_da_page_size);
    }
    /**
     * The BrECU path, boot path and bin path are three independent keys, each defaulting to "".
     */
    public String getLastBrecuPath() {
        return getString("LAST_BrECU_PATH", "");
    }
    public void setLastBrecuPath(String lastBrecu) {
        putString("LAST_BrECU_PATH", lastBrecu);
    }
    public String getLastBrecuBootPath() {
        return getString("LAST_BrECU_BOOT_PATH", "");
    }
    public void setLastBrecuBootPath(String lastBrecuBoot) {
        putString("LAST_BrECU_BOOT_PATH", lastBrecuBoot);
    }
    public void setLastBrecuBinPath(String lastBrecuBinPath) {
        putString("LAST_BrECU_BIN_PATH", lastBrecuBinPath);
    }
    public String getLastBrecuBinPath() {
        return getString("LAST_BrECU_BIN_PATH", "");
    }

    public String getHjgAdvertise() {
        return getString("HJGAdvertise", "");
    }

    public void setHjgAdvertise(String hjg_advertise) {
        putString("HJGAdvertise", hjg_advertise);
    }
    public String getHjgShowScanresult() {
        return getString("HJG_SHOW_SCANRESULT", "");
    }
    public void setHjgShowScanresult(String hjg_show_scanresult) {
        putString("HJG_SHOW_SCANRESULT", hjg_show_scanresult);
    }

    public void setVinDbVersion(String vindb_version) {
        putString("vin_db_version", vindb_version);
    }
    public String getVinDbVersion() {
        return getString("vin_db_version", "");
    }

    /**
     * Written under the class lock, like the other periodic-interval values below.
     */
    public void setRegularReport(int regularReport) {
        synchronized (SharedPrefsStore.class) {
            putInt("RegularReport", regularReport);
        }
    }
    public int getRegularReport() {
        synchronized (SharedPrefsStore.class) {
            // Returns 180000 until a value is stored.
            return getInt("RegularReport", 180000);
        }
    }

    public void setClearCodeReportSn(String clearCodeReportSN) {
        putString("ClearCodeReportSn", clearCodeReportSN);
    }
    public String getClearCodeReportSn() {
        return getString("ClearCodeReportSn", "");
    }

    /**
     * saveDeviceSerial forwards here, so it takes the same class lock.
     */
    public void setScanDeviceSn(String scanDeviceSN) {
        synchronized (SharedPrefsStore.class) {
            putString("scan_device_sn", scanDeviceSN);
        }
    }

    /**
     * Defaults to "0", not "", when no serial has been saved.
     */
    public String getScanDeviceSn() {
        synchronized (SharedPrefsStore.class) {
            return getString("scan_device_sn", "0");
        }
    }

    public boolean isInstructionVideoVoice() {
        return getBoolean("InstructionVideoVoice", false);
    }

    public void setInstructionVideoVoice(boolean instructionVideoVoice) {
        putBoolean("InstructionVideoVoice", instructionVideoVoice);
    }
    /**
     * The GPS info string is written and read under the class lock.
     */
    public void setDsGpsInfo(String dsGpsInfo) {
        synchronized (SharedPrefsStore.class) {
            putString("ds_gps_info", dsGpsInfo);
        }
    }

    public String getDsGpsInfo() {
        synchronized (SharedPrefsStore.class) {
            return getString("ds_gps_info", "");
        }
    }

    public void setDsGpsCheckDuring(int during) {
        synchronized (SharedPrefsStore.class) {
            putInt("ds_gps_check_during", during);
        }
    }

    /**
     * -1 means the interval was never stored, which distinguishes it from a stored 0. The other
     * check-duration getters below use the same default.
     */
    public int getDsGpsCheckDuring() {
        synchronized (SharedPrefsStore.class) {
            return getInt("ds_gps_check_during", -1);
        }
    }

    public void setRunningTimeCheckDuring(int during) {
        synchronized (SharedPrefsStore.class) {
            putInt("running_time_check_during", during);
        }
    }

    public int getRunningTimeCheckDuring() {
        synchronized (SharedPrefsStore.class) {
            return getInt("running_time_check_during", -1);
        }
    }

    public void setDetectionStateCheckDuring(int during) {
        synchronized (SharedPrefsStore.class) {
            putInt("detection_state_check_during", during);
        }
    }

    public int getDetectionStateCheckDuring() {
        synchronized (SharedPrefsStore.class) {
            return getInt("detection_state_check_during", -1);
        }
    }

    public void setHeartbeatDsAppDuring(int during) {
        synchronized (SharedPrefsStore.class) {
            putInt("heartbeat_ds_app_during", during);
        }
    }

    public int getHeartbeatDsAppDuring() {
        synchronized (SharedPrefsStore.class) {
            return getInt("heartbeat_ds_app_during", -1);
        }
    }

    public void setHeartBeatDsState(boolean heartbeatDs) {
        synchronized (SharedPrefsStore.class) {
            putBoolean("heart_beat_ds_state", heartbeatDs);
        }
    }

    /**
     * Defaults to false; both accessors take the class lock.
     */
    public boolean isHeartBeatDsState() {
        synchronized (SharedPrefsStore.class) {
            return getBoolean("heart_beat_ds_state", false);
        }
    }

    public void setScanInitConfirm(boolean setted) {
        synchronized (SharedPrefsStore.class) {
            putBoolean("scan_init_confirm", setted);
        }
    }

    /**
     * Defaults to false until setScanInitConfirm stores true.
     */
    public boolean isScanInitConfirm() {
        synchronized (SharedPrefsStore.class) {
            return getBoolean("scan_init_confirm", false);
        }
    }



    public String getTestLineNumber() {
        return  getString("test_line_number" , "");
    }
    public void setTestLineNumber(String test_line_number) {
        putString("test_line_number" , test_line_number);
    }

    public String getTeamViewerId() {
        return getString("TeamViewerId", "");
    }

    public void setTeamViewerId(String teamViewerId) {
        putString("TeamViewerId", teamViewerId);
    }

    public void setFtpRoot(String ftpRoot) {
        putString("FTP_ROOT", ftpRoot);
    }
    /**
     * Kept as a String and defaults to "", whereas getObdPrintPort defaults to "8123".
     */
    public String getObdPrintAddr() {
        return  getString("obd_print_addr" , "");
    }
    public void setObdPrintAddr(String obdPrintAddr) {
        putString("obd_print_addr" , obdPrintAddr);
    }

    public String getFtpUploadpath() {
        return getString("FTP_UPLOADPATH", "");
    }

    public void setFtpUploadpath(String ftpUploadPath) {
        putString("FTP_UPLOADPATH", ftpUploadPath);
    }
    public void setAddress(String address) {
        putString("address", address);
    }
    /**
     * Returns "" until setAddress stores a value.
     */
    public String getAddress() {
        return getString("address","");
    }

    public void setCurrentSecure(int current) {
        putInt("current_secure",current);
    }
    /**
     * An int under current_secure, defaulting to 0.
     */
    public int getCurrentSecure() {
        return getInt("current_secure",0);
    }

    /**
     * 上次连接 VCI 检测的时间 (毫秒), 0 为没有
     */
    public long getLastCheckTime() {
        return getLong("last_check_time", 0L);
    }

    public void setLastCheckTime(long time) {
        putLong("last_check_time", time);
    }

    public void setBluetoothAdr(String bluetoothAdr) {
        putString("BluetoothAdr",bluetoothAdr);
    }

    /**
     * Returns "" until setBluetoothAdr stores an address.
     */
    public String getBluetoothAdr() {
        return getString("BluetoothAdr","");
    }

    /**
     * The same USER_VCI text feeds getBondedVciDevicesJson and getBoundVciCount.
     */
    public String getUserVci() {
        return getString("USER_VCI", "");
    }
    public void setUserVci(String uservci) {
        putString("USER_VCI", uservci);
    }

    public String getVciSn() {
        return getString("vcisn", "");
    }

    /**
     * Writes vcisn, the key that getVciSn reads, despite the method name.
     */
    public void saveDeviceId(String vcisn) {
        putString("vcisn", vcisn);
    }

    public void setGuideShown(boolean guideShown) {
        putBoolean("guide_shown", guideShown);
    }

    public boolean isGuideShown() {
        return getBoolean("guide_shown", false);
    }

    /**
     * Overwrites any earlier device_code. clearDeviceCode resets it only on an exact match.
     */
    public void saveDeviceCode(String deviceCode) {
        putString("device_code", deviceCode);
    }

    /**
     * 清除保存的设备码, 只有与之相同时才清除
     */
    public void clearDeviceCode(String deviceCode) {
        // deviceCode must not be null, because equals is called on it. If "A1" is stored,
        // clearDeviceCode("A1") stores "" and clearDeviceCode("B2") leaves "A1". The key is set to
        // "", not removed.
        if (deviceCode.equals(getString("device_code", ""))) {
            putString("device_code", "");
        }
    }

    public String getServerUrl() {
        return getString("server_url", "");
    }

    /**
     * Returns nothing; getServerUrl reads the value back, with a default of "".
     */
    public void setServerUrl(String serverUrl) {
        putString("server_url", serverUrl);
    }

    public void setVciImpose(String vciimpose) {
        putString("vci_impose",vciimpose);
    }
    public String getVciImpose() {
        return getString("vci_impose","");
    }

    public void setQrCodeListJson(String qrcodelistjson) {
        putString("qrCodeListJson",qrcodelistjson);
    }
    public String getQrCodeListJson() {
        return getString("qrCodeListJson","");
    }

    public void setPermissionsJson(String permissionsJson) {
        putString("permissions_json", permissionsJson);
    }
    public String getPermissionsJson() {
        return getString("permissions_json", "");
    }

    public void setVciFunctionPowers(String vcifunctionpowers) {
        putString("vci_function_powers",vcifunctionpowers);
    }
    public String getVciFunctionPowers() {
        return getString("vci_function_powers","");
    }

    public void setAppLanguage(int language) {
        putInt("app_language",language);
    }

    /**
     * -1 means no language has been chosen, since it is returned only while the key is absent.
     */
    public int getAppLanguage() {
        return getInt("app_language",-1);
    }

    public void setVipQrCodeHome(String vipQrCodeHome) {
        putString("VipQrCodeHome",vipQrCodeHome);
    }
    public String getVipQrCodeHome() {
        return getString("VipQrCodeHome","");
    }

    public void setHomeAdvertise(String HomeAdvertise) {
        putString("homeAdvertise",HomeAdvertise);
    }
    public String getHomeAdvertise() {
        return getString("homeAdvertise","");
    }

    public void setObdSdkVci(String obdSdkVci) {
        putString("obd_sdk_vci",obdSdkVci);
    }
    public String getObdSdkVci() {
        return getString("obd_sdk_vci","");
    }

    /**
     * Takes any key, so it shares the namespace with every other accessor:
     * isFlagSet("guide_shown") returns the same value as isGuideShown. A key that holds a
     * non-boolean value makes the platform getter throw ClassCastException.
     */
    public boolean isFlagSet(String key) {
        return getBoolean(key, false);
    }

    /**
     * Writes a boolean under an arbitrary key. Reusing a key that other accessors store as another
     * type makes their later reads throw.
     */
    public void setFlag(String key, boolean value) {
        putBoolean(key, value);
    }

    public void setQdCityList(String qdcitylist) {
        putString("qdCityList",qdcitylist);
    }
    public String getQdCityList() {
        return getString("qdCityList","");
    }

    public void setQdAppNewsList(String qdAppNewsList) {
        putString("qd_app_news_list",qdAppNewsList);
    }

    /**
     * An int under ds_apk_version.
     */
    public void setDsApkVersion(int dsApkVersion) {
        putInt("ds_apk_version",dsApkVersion);
    }

    /**
     * The three HuaYan values are independent String keys, each defaulting to "".
     */
    public String getHuaYanDeviceNumber() {
        return getString("hua_yan_device_number", "");
    }

    public void setHuaYanDeviceNumber(String huaYanDeviceNumber) {
        putString("hua_yan_device_number", huaYanDeviceNumber);
    }

    public String getHuaYanServerAddress() {
        return getString("hua_yan_server_address", "");
    }

    public void setHuaYanServerAddress(String huaYanServerAddress) {
        putString("hua_yan_server_address", huaYanServerAddress);
    }

    public String getHuaYanNetType() {
        return getString("hua_yan_net_type", "");
    }

    public void setHuaYanNetType(String huaYanNetType) {
        putString("hua_yan_net_type", huaYanNetType);
    }

    public String getDtcGuide() {
        return getString("dtc_guide", "");
    }

    public void setDtcGuide(String dtcGuide) {
        putString("dtc_guide", dtcGuide);
    }

    /**
     * Stored under the lower-case key "ciphercode".
     */
    public void setCipherCode(String cipherCode) {
        putString("ciphercode", cipherCode);
    }

    /**
     * Returns 0 when no connect type has been stored.
     */
    public int getCbbConnectType() {
        return getInt("cbb_connect_type", 0);
    }

    public void setShowFreeCount(boolean showFreeCount) {
        putBoolean("IsShowFreeCount", showFreeCount);
    }

    /**
     * Defaults to true, so free counts show until setShowFreeCount stores false.
     */
    public boolean isShowFreeCount() {
        return getBoolean("IsShowFreeCount", true);
    }

    /**
     * Uses prefs and editor directly; the effect matches the helpers, with a default of false and
     * an immediate commit.
     */
    public boolean isHaveUpdateFlag() {
        return prefs.getBoolean("is_have_update_flag", false);
    }

    public void setHaveUpdateFlag(boolean haveUpdateFlag) {
        editor.putBoolean("is_have_update_flag", haveUpdateFlag).commit();
    }

    /**
     * An alias over the token key, so setToken and setAccessToken overwrite each other.
     */
    public String getAccessToken() {
        return getToken();
    }

    public void setAccessToken(String accessToken) {
        setToken(accessToken);
    }

    /**
     * The refresh token has its own key, separate from token.
     */
    public String getRefreshToken() {
        return getString("refresh_token", "");
    }

    public void setRefreshToken(String refreshToken) {
        putString("refresh_token", refreshToken);
    }

    /**
     * Returns the raw USER_VCI text unchanged.
     */
    public String getBondedVciDevicesJson() {
        return getUserVci();
    }

    public int getBoundVciCount() {
        // An empty string returns 0 without parsing. Otherwise the USER_VCI text is read a second
        // time, parsed by GsonUtils into a list of VciDevice, and the list size is returned. For
        // example, a JSON array with two device objects gives 2.
        return getUserVci().isEmpty() ? 0 : GsonUtils.jsonToArrayList(getUserVci(), VciDevice.class).size();
    }

    public boolean isNavigateBarVisible() {
        // Defaults to true until setNavigateBarVisible stores false.
        return getBoolean("navigate_bar_visible", true);
    }

    public void setNavigateBarVisible(boolean visible) {
        putBoolean("navigate_bar_visible", visible);
    }

    public boolean isAppMonitorEnabled() {
        // Defaults to false, so monitoring is off until it is enabled.
        return getBoolean("app_monitor_enabled", false);
    }

    public void setAppMonitorEnabled(boolean enabled) {
        putBoolean("app_monitor_enabled", enabled);
    }

    public boolean readLoginState() {
        // Returns the readThrough flag under another name, with the same default of false.
        return isReadThrough();
    }

    public boolean readDebugFlag() {
        // Returns the localReadThrough flag, which defaults to false.
        return isLocalReadThrough();
    }

    /**
     * 设备序列号的备用文件: 菜单根目录下 device_sn.txt 的第一行, 没有时为空
     */
    public String readFallbackSerial() {
        // The path is built from the static AppDirectories.rootDir when this is called, not when
        // the store is created.
        File file = new File(AppDirectories.rootDir, "device_sn.txt");
        // Only existence is checked before reading; the result is whatever MenuConfig.readLines
        // puts first in its list.
        return file.exists() ? MenuConfig.readLines(file).get(0) : "";
    }

    public void saveDeviceSerial(String serial) {
        // Stores the serial in scan_device_sn under the class lock; getScanDeviceSn reads it back.
        setScanDeviceSn(serial);
    }

    public boolean readPauseFlag() {
        // Defaults to false until setPauseFlag stores a value.
        return getBoolean("pause_flag", false);
    }

    public void setPauseFlag(boolean paused) {
        putBoolean("pause_flag", paused);
    }

    public void recordTaskId(int taskId) {
        setTaskId(taskId);
    }

    /**
     * A String under login_mode, whereas the login type below is stored as an int.
     */
    public void setLoginMode(String loginMode) {
        putString("login_mode", loginMode);
    }

    public void setLoginType(int loginType) {
        putInt("login_type", loginType);
    }

    /**
     * Writes LOGIN_PASS_WORD through setLoginPassWord.
     */
    public void setPassword(String password) {
        setLoginPassWord(password);
    }

    public void setUserId(String userId) {
        // Stored under user_id; no getter for it appears here.
        putString("user_id", userId);
    }

    public void setUserName(String userName) {
        // Writes LOGIN_USER_NAME, not LOGIN_USER.
        setLoginUserName(userName);
    }

    public void setUserPhone(String phone) {
        // Writes LOGIN_PHONE through setLoginPhone, leaving SpLoginPhone untouched.
        setLoginPhone(phone);
    }

    public void setVinCode(String vin) {
        // Stores the VIN in input_vin, which getInputVin reads.
        setInputVin(vin);
    }

    public void clearAll() {
        // Removes every key in the file, including login data, tokens and device identifiers, then
        // commits. Getters return their defaults afterwards.
        if (editor != null) {
            editor.clear().commit();
        }
    }
}
