/*
 * Turns binary data into a word phrase: the data is split into big-endian 32-bit blocks and each
 * block becomes three words from a list read from a raw JSON resource. The word list is loaded
 * once and cached; encode returns null when it cannot be loaded.
 */
package de.weldetia.stashcat.keys;

import de.weldetia.stashcat.R;
import de.weldetia.stashcat.files.RawResourceReader;

import de.jalvirio.stashcat.stashlog.StashLogger;
import org.json.JSONArray;
import org.json.JSONException;

import java.util.ArrayList;
import java.util.List;

public abstract class MnemonicCodec {
    private static List<String> wordList;
    /**
     * Serves both as the modulus for word indices and as the least number of words a loaded list
     * must have.
     */
    private static long wordCount = 1626;

    public static List<String> loadWordList() {
        if (wordList == null) {
            List<String> tempWordList = new ArrayList<>();
            try {
                String words = RawResourceReader.readRawResource(R.raw.words);
                JSONArray jsonArray = new JSONArray(words);
                for (int i = 0; i < jsonArray.length(); i++) {
                    tempWordList.add(jsonArray.getString(i));
                }

            } catch (JSONException e) {
                StashLogger.error("MnemonicJSUtils", "failed to create word list");
            }

            // A list shorter than wordCount, such as after a parse failure, is not cached, so the
            // field stays null and the next call reads the resource again.
            if (tempWordList.size() >= wordCount) {
                wordList = tempWordList;
            }
        }
        return wordList;
    }

    public static List<String> encode(byte[] data) {

        int len = data.length / 4;
        int rem = data.length % 4;
        List<String> wordList = null;
        long wordCount = MnemonicCodec.wordCount;

        List<String> phrase = new ArrayList<>();

        if (rem != 0) {
            byte[] tmpData = new byte[(len + 1) * 4];

            // copy full blocks, right-align the remaining bytes in a zero-padded last block
            for (int i = 0; i < len * 4; i++) {
                tmpData[i] = data[i];
            }
            for (int i = 0; i < rem; i++) {
                // With 5 bytes, len is 1 and rem is 1, so the last byte goes to index 4 + 0 + 3 =
                // 7 and the last block reads 00 00 00 b.
                tmpData[len * 4 + i + (4 - rem)] = data[len * 4 + i];
            }

            data = tmpData;
            len = data.length / 4;
            rem = data.length % 4;
        }

        long[] uData = bytesToLongs(data);
        longsToBytes(uData);

        if ((wordList = loadWordList()) == null) {
            return null;
        }

        // After padding rem is zero, so one triplet is produced per 4-byte block, and empty data
        // gives an empty phrase.
        int maxTriplets = (rem != 0 ? len + 1 : len);

        for (int i = 0; i < maxTriplets; i++) {
            long x = uData[i] & 0xFFFFFFFFL;

            // Each word is offset by the previous one: x = 1626 gives w1 = 0, w2 = (1 + 0) % 1626
            // = 1 and w3 = (0 + 1) % 1626 = 1.
            long w1 = (x) % wordCount;
            long w2 = (x / wordCount + w1) % wordCount;
            long w3 = (x / wordCount / wordCount + w2) % wordCount;

            phrase.add(wordList.get((int) w1));
            phrase.add(wordList.get((int) w2));
            phrase.add(wordList.get((int) w3));
        }

        return phrase;
    }

    static byte[] longsToBytes(long[] dataInt) {
        byte[] bytes = new byte[4 * (dataInt.length)];
        for (int i = 0; i < dataInt.length; i++) {
            bytes[i * 4 + 0] = (byte) (dataInt[i] >> 24);
            bytes[i * 4 + 1] = (byte) (dataInt[i] >> 16);
            bytes[i * 4 + 2] = (byte) (dataInt[i] >> 8);
            bytes[i * 4 + 3] = (byte) (dataInt[i]);
        }
        return bytes;
    }

    static long[] bytesToLongs(byte[] dataChar) {
        long cells[] = new long[(dataChar.length / 4)];
        for (int i = 0; i < cells.length; i++) {
            // The top byte is widened to long before shifting, so a first byte of 0x80 or more
            // gives a positive value instead of a negative int.
            cells[i] = (dataChar[i * 4 + 3] & 0xFF) + ((dataChar[i * 4 + 2] & 0xFF) << 8)+ ((long)(dataChar[i * 4 + 1] & 0xFF) << 16)+ ((long)(dataChar[i * 4 + 0] & 0xFF) << 24);
        }
        return cells;
    }
}
