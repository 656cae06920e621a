/*
 * Static helpers for an RFIDWithUHF handheld reader: model detection from Build.MODEL, turning raw
 * read results into TagInfoModel objects keyed by the last 15 EPC characters, slicing TID and user
 * data out of a combined read string, optional AES decryption of hex user data, and hex-to-text
 * conversion. Each read result passed to the toTagInfo methods is logged and appended to uhf.txt
 * on external storage through toWrite. The static IS_DECRYPT_USER_DATA flag is shared state
 * deciding both the user-data length and whether decryption runs. nativeToFlutter forwards calls
 * to Flutter over YzUhfPlugin's callback channel only once that channel exists.
 */
package yz.yz_uhf;

import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.rscja.deviceapi.RFIDWithUHF;

import io.flutter.plugin.common.MethodChannel;

import java.io.File;
import java.io.RandomAccessFile;
import java.nio.charset.Charset;
import java.util.Arrays;
import java.util.List;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class HandHeldHelper {
    private static String HAND_HELD_TYPE = "handheld";
    private static String HAND_HELD_TYPE_CW = "HC720";
    private static String HAND_HELD_TYPE_C72 = "C72";
    /**
     * isHandHeld compares the trimmed model name exactly and case-sensitively against these four
     * entries.
     */
    private static List<String> HAND_SUPPORT_LIST = Arrays.asList(HAND_HELD_TYPE, HAND_HELD_TYPE_CW, HAND_HELD_TYPE_C72, ".handheld");


    /**
     * Defaults to false; while false, user data is returned as read and its length depends on tag
     * type, and when true it is AES-decrypted and sliced at 44 characters.
     */
    private static boolean IS_DECRYPT_USER_DATA;
    /**
     * Hex character counts used without decryption: 44 for type 3 tags, 6 for any other type.
     */
    private static int ORIGINAL_TAG_H3_USER_DATA_LENGTH = 44;
    private static int ORIGINAL_TAG_H4_USER_DATA_LENGTH = 6;

    private static int DECRYPT_USER_DATA_LENGTH = 44;
    /**
     * A combined read string begins with a 24-character TID, and user data starts right after it
     * at offset 24.
     */
    private static int TID_DATA_LENGTH = 24;
    /**
     * The three prefixes below are plain startsWith checks on user data, with no trimming or case
     * folding.
     */
    private static String TAG_TYPE_H4_START_WITH = "86313";
    private static String TAG_USER_DATA_EMPTY_START_WITH = "000";
    private static String TAG_RULE_3_START_WITH = "3100";

    private HandHeldHelper() {
    }


    //用您们的密钥
    private static String getDecryptKey() {
        return "PLACEHOLDER_AES_KEY_0000";
    }

    private static String getSystemModel() {
        return Build.MODEL;
    }

    /**
     * is support Hand Held Device
     *
     * @return
     */
    public static boolean isHandHeld() {
        String handHeldType = getSystemModel();
        return !TextUtils.isEmpty(handHeldType) && HAND_SUPPORT_LIST.contains(handHeldType.trim());
    }


    /**
     * Single mode takes the EPC from readValue[0] as it is, while mass mode converts readValue[1]
     * through the reader; both keep only the last 15 characters and return null when there are
     * fewer.
     */
    public static TagInfoModel toTagInfoFromSingleMode(RFIDWithUHF uhfReader, int tagType, String[] readValue) {
        // Logs each element with a 0-based index but writes it to the file with a 1-based index.
        if (null != readValue && readValue.length >= 0) {
            for (int i = 0; i < readValue.length; i++) {
                Log.v("zxxtag", "single read tag " + i + "   " + readValue[i]);
                toWrite("single read tag " + (i + 1) + "   " + readValue[i]);
            }
        }
        if (null != readValue && readValue.length >= 1) {
            String epcData = readValue[0];
            String ptsTag = toPTSTag(epcData);
            if (null != ptsTag) {
                Log.v("zxxtag", " single read tag epc=" + epcData);
                TagInfoModel tagInfoModel = new TagInfoModel();
                tagInfoModel.setEpcData(ptsTag);
                // getShowTag returns epcData, so this also stores the 15-character tag in the
                // showTag field.
                tagInfoModel.setShowTag(tagInfoModel.getShowTag());
                return tagInfoModel;
            }
        }
        return null;
    }

    public static TagInfoModel toTagInfoFromMassMode(RFIDWithUHF uhfReader, int tagType, String[] readValue) {
        {
            if (null != readValue && readValue.length >= 0) {
                for (int i = 0; i < readValue.length; i++) {
                    Log.v("zxxtag", "read tags  " + i + "   " + readValue[i]);
                    toWrite("read tags  " + (i + 1) + "   " + readValue[i]);
                }
            }
            // Mass mode needs at least two elements, since it reads the second one; shorter arrays
            // give null.
            if (null != readValue && readValue.length >= 2) {
                {
                    // Empty when the reader is null or readValue[1] is empty; toPTSTag then gets
                    // fewer than 15 characters and the method returns null.
                    String epcData = convertUiiToEPC(uhfReader, readValue[1]);
                    String ptsTag = toPTSTag(epcData);
                    if (null != ptsTag) {
                        Log.v("zxxtag", " read tags epc=" + epcData);
                        TagInfoModel tagInfoModel = new TagInfoModel();
                        tagInfoModel.setEpcData(ptsTag);
                        tagInfoModel.setShowTag(tagInfoModel.getShowTag());
                        return tagInfoModel;
                    } else {
                        return null;
                    }
                }
            }
        }
        return null;
    }

    /**
     * the last 15 characters of epc data are the real tag
     *
     * @param epcData
     * @return
     */
    private static String toPTSTag(String epcData) {
        if (null != epcData) {
            int epcDataLength = epcData.trim().length();
            // Length is taken after trimming and the substring is cut from the trimmed text: e.g.
            // 24 trimmed characters give substring(9, 24), the last 15, and 14 characters give
            // null.
            if (epcDataLength >= 15) {
                return epcData.trim().substring(epcDataLength - 15, epcDataLength);
            }
        }
        return null;
    }

    public static boolean isUserStoreDataEmpty(String userStoreData) {
        // Null counts as empty; otherwise only the "000" prefix decides.
        return null == userStoreData || userStoreData.startsWith(TAG_USER_DATA_EMPTY_START_WITH);
    }

    public static boolean isTagH4(String userStoreData) {
        return null != userStoreData && userStoreData.startsWith(TAG_TYPE_H4_START_WITH);
    }

    public static boolean isRule3(String userStoreData) {
        return null != userStoreData && userStoreData.startsWith(TAG_RULE_3_START_WITH);
    }

    public static boolean needToChangeCurrentReadTagTypeToH3(TagInfoModel tagInfoModel) {
        // True only for a type 3 model whose TID was never set; the model itself must not be null.
        return null == tagInfoModel.getTidData() && 3 == tagInfoModel.getTagType();
    }

    public static boolean isNotOkTag(TagInfoModel tagInfoModel) {
        return 101 == tagInfoModel.getTagType();
    }

    public static boolean freeUhf(RFIDWithUHF uhfReader) {
        // A null reader counts as freed, so the result is true; otherwise the reader's own free()
        // result is returned.
        boolean isFreeSuccess = true;
        if (null != uhfReader) {
            isFreeSuccess = uhfReader.free();
        }
        return isFreeSuccess;
    }

    public static boolean changeReadTagTypeMode(RFIDWithUHF uhfReader, int tagType) {
        if (null != uhfReader) {
            // Passes 8 as the last argument for type 4 and 32 for any other type; the result is
            // logged and written to the file before it is returned.
            boolean isChangeReadTagTypeSuccess = uhfReader.setEPCTIDUserMode(true, 0, isTagTypeOld(tagType) ? 8 : 32);
            Log.v("zxxrfid", "isChangeReadTagTypeSuccess " + isChangeReadTagTypeSuccess);
            toWrite("change current type  " + tagType);
            toWrite("change mode  " + (isChangeReadTagTypeSuccess ? "true" : "false"));
            return isChangeReadTagTypeSuccess;
        } else {
            return false;
        }
    }

    /**
     * Returns "" for null or empty input, the input unchanged while decryption is off, and ""
     * again on any decryption failure, because the exception is only logged and decrypted keeps
     * its initial value.
     */
    public static String decryptFromHexStringByAES(String encrypted) {
        String decrypted = "";
        if (TextUtils.isEmpty(encrypted)) {
            return decrypted;
        }
        if (IS_DECRYPT_USER_DATA) {
            //解密返回解密过的数据
            try {
                // Cipher text is the trimmed hex decoded pair by pair; a non-hex digit throws
                // NumberFormatException, which the catch below logs.
                byte[] bytesrc = hexStringToByteArray(encrypted.trim());
                Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
                //密钥需与加密时相同
                String key = getDecryptKey();
                // The key bytes are the UTF-8 encoding of the returned string; AES accepts only
                // 16, 24 or 32 bytes, else init throws and is caught below.
                SecretKeySpec keyspec = new SecretKeySpec(key.getBytes(Charset.forName("UTF-8")), "AES");
                cipher.init(Cipher.DECRYPT_MODE, keyspec);
                byte[] originalBytes = cipher.doFinal(bytesrc);
                // Plain bytes are decoded with the platform default charset.
                decrypted = new String(originalBytes);//原文
            } catch (Exception e) {
                Log.e("zxxdecrypt", ">>>e=" + e);
            }
        } else {
            //非解密返回加密数据
            decrypted = encrypted;
        }
        return decrypted;
    }

    /**
     * e.g. a 68-character trimmed read yields characters 0 to 23; anything shorter than 24 after
     * trimming yields "".
     */
    public static String getTIDFromReadTags(String readTags) {
        String tid = "";
        if (!TextUtils.isEmpty(readTags)) {
            String tags = readTags.trim();
            if (tags.length() >= TID_DATA_LENGTH) {
                tid = tags.substring(0, TID_DATA_LENGTH);
            }
        }
        return tid;
    }

    /**
     * Empty input gives ""; otherwise the hex is decoded to text and trimmed.
     */
    public static String toYingZiId(int readTagType, String userData) {
        if (TextUtils.isEmpty(userData)) {
            return "";
        } else {
            return yingziIdHexWithBlankToYingziId(userData);
        }
    }


    /**
     * Worked numbers without decryption: type 3 slices 24 to 68 and type 4 slices 24 to 30; if the
     * trimmed read is shorter than the end index, "" is returned.
     */
    private static String getUserStoreDataFromReadTags(int readTagType, String readTags) {
        String userStoreData = "";
        int userDataStart = TID_DATA_LENGTH;//24
        int userDataLength = getUserDataLength(readTagType);//44 6
        int userDataEnd = userDataStart + userDataLength;//68 30
        if (!TextUtils.isEmpty(readTags)) {
            String rTags = readTags.trim();
            if (rTags.length() >= userDataEnd) {
                userStoreData = rTags.substring(userDataStart, userDataEnd);
            }
        }
        return userStoreData;
    }

    /**
     * Type 4 is the only value for which this and isCurrentReadTagH4 return true.
     */
    public static boolean isTagTypeOld(int readTagType) {
        return 4 == readTagType;
    }

    public static boolean isCurrentReadTagH4(int readTagType) {
        return 4 == readTagType;
    }

    /**
     * With decryption on the length is 44 for any type; otherwise type 3 gets 44 and every other
     * type, not only 4, gets 6.
     */
    private static int getUserDataLength(int readTagType) {
        if (IS_DECRYPT_USER_DATA) {
            return DECRYPT_USER_DATA_LENGTH;
        } else {
            return 3 == readTagType ? ORIGINAL_TAG_H3_USER_DATA_LENGTH : ORIGINAL_TAG_H4_USER_DATA_LENGTH;
        }
    }


    /**
     * The single-mode read is returned as it is, with none of the TID offset slicing used for
     * combined reads.
     */
    public static String getUserStoreDataFromReadSingleTag(int readTagType, String readTags) {
        return readTags;
    }

    /**
     * e.g. "414243" becomes bytes 0x41 0x42 0x43, then text "ABC"; spaces decoded from 0x20 bytes
     * at either end are trimmed.
     */
    public static String yingziIdHexWithBlankToYingziId(String hexWithBlankString) {
        String binString = hexStringToString(hexWithBlankString);
        return binString.trim();
    }

    private static String hexStringToString(String s) {
        return new String(hexStringToByteArray(s));
    }

    /**
     * Each pair of characters becomes one byte; parseInt accepts both cases, values above 0x7F
     * wrap through the cast (e.g. "FF" is -1), and an odd last character is ignored because len /
     * 2 rounds down.
     */
    public static byte[] hexStringToByteArray(String hex) {
        int len = hex.length();
        byte[] data = new byte[len / 2];
        for (int i = 0; i < data.length; i++) {
            data[i] = (byte) Integer.parseInt(hex.substring(i * 2, i * 2 + 2), 16);
        }
        return data;
    }

    private static String stringNotNull(String s) {
        return null == s ? "" : s.trim();
    }


    private static String convertUiiToEPC(RFIDWithUHF uhfReader, String readValue) {
        String epc = "";
        if (null != uhfReader) {
            if (!TextUtils.isEmpty(readValue)) {
                epc = uhfReader.convertUiiToEPC(readValue);
            }
        }
        return epc;
    }

    /**
     * Appends one line to uhf.txt in the uhf folder of external storage; any failure is logged,
     * not thrown.
     */
    public static void toWrite(String writeContent) {
        writeTxtToFile(writeContent,
                Environment.getExternalStorageDirectory().getAbsolutePath() + "/uhf/",
                "uhf.txt");
    }

    /**
     * 生成文件
     */
    private static void writeTxtToFile(String strcontent, String filePath, String fileName) {
        //生成文件夹之后，再生成文件，不然会出错
        makeFilePath(filePath, fileName);

        // Each entry ends with "\r\n", so every call adds exactly one line.
        String strFilePath = filePath + fileName;
        // 每次写入时，都换行写
        String strContent = strcontent + "\r\n";
        try {
            File file = new File(strFilePath);
            if (!file.exists()) {
                Log.d("TestFile", "Create the file:" + strFilePath);
                file.getParentFile().mkdirs();
                file.createNewFile();
            }
            // "rwd" mode writes content changes to storage synchronously, and seeking to the
            // current length turns every write into an append.
            try (RandomAccessFile raf = new RandomAccessFile(file, "rwd")) {
                raf.seek(file.length());
                raf.write(strContent.getBytes());
            }
        } catch (Exception e) {
            Log.e("TestFile", "Error on write File:" + e);
        }
    }

    /**
     * 生成文件
     */
    private static File makeFilePath(String filePath, String fileName) {
        // Creates the folder and then the file, so writeTxtToFile's own existence check normally
        // finds the file already there; errors only print a stack trace and return the path.
        File file = null;
        makeRootDirectory(filePath);
        try {
            file = new File(filePath + fileName);
            if (!file.exists()) {
                file.createNewFile();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return file;

    }

    /**
     * 生成文件夹
     */
    private static void makeRootDirectory(String filePath) {
        File file = null;
        try {
            file = new File(filePath);
            if (!file.exists()) {
                // mkdir creates only the last folder level, so a missing parent makes it return
                // false without an exception; writeTxtToFile later uses mkdirs for the parents.
                file.mkdir();
            }
        } catch (Exception e) {
            Log.i("error:", e + "");
        }
    }


    /**
     * Does nothing while YzUhfPlugin's callback channel is null, so calls made before it is set
     * are dropped.
     */
    public static void nativeToFlutter(@NonNull final String method, @Nullable Object representation) {
        if (YzUhfPlugin.nativeCallBackActionMethodChannel != null) {
            YzUhfPlugin.nativeCallBackActionMethodChannel.invokeMethod(method, representation);
        }
    }

    /**
     * When the channel is null the call is dropped and the callback is never invoked.
     */
    public static void nativeToFlutter(
            String method, @Nullable Object arguments, MethodChannel.Result callback) {
        if (YzUhfPlugin.nativeCallBackActionMethodChannel != null) {
            YzUhfPlugin.nativeCallBackActionMethodChannel.invokeMethod(method, arguments, callback);
        }
    }

}
