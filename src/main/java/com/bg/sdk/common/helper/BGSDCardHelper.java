/*
 * Persists a single UUID string as a text file in a fixed folder on external storage and reads it
 * back. Both directions first check WRITE_EXTERNAL_STORAGE on the application context from
 * BGSession; without it, saving does nothing and loading returns an empty string, the same result
 * as a missing file.
 */
package com.bg.sdk.common.helper;

import android.content.Context;
import android.content.pm.PackageManager;

import com.bg.sdk.common.BGLog;
import com.bg.sdk.common.BGSession;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;

public class BGSDCardHelper {

    public static String SDK_NAME = "ITXGame";
    /**
     * Built once when the class loads, so changing SDK_NAME later does not move the folder.
     */
    public static String FOLDER_PATH = "/sdcard/" + SDK_NAME;

    private static String FILE_NAME_UUID = "itx_uuid";

    // Save UUID
    public static void saveUUID(String uuid) {
        createTxtFile(FILE_NAME_UUID, uuid);
    }

    // Load UUID
    public static String loadUUID() {
        return readTxtFile(FILE_NAME_UUID);
    }


    // Read File from SD Card.
    private static String readTxtFile(String fileName) {
        // Lines are joined without separators, so a multi-line file comes back as one string; a
        // read error is logged and the text read before it is returned.
        if(!havePermission()) return "";
        String content = "";
        String filePath = FOLDER_PATH + "/" + fileName;
        File file = new File(filePath);
        if (!file.exists()) return "";
        try (InputStreamReader is = new InputStreamReader(new FileInputStream(filePath), "UTF-8");
             BufferedReader reader = new BufferedReader(is)) {
            String line = "";
            while ((line = reader.readLine()) != null) {
                content += line;
            }
        } catch (FileNotFoundException e) {
            BGLog.d("readTxtFile: FileNotFoundException -> " + e.getMessage());
        } catch (IOException e) {
            BGLog.d("readTxtFile: IOException -> " + e.getMessage());
        }
        return content;
    }


    // Write File to SD Card.
    private static void createTxtFile(String fileName, String info) {
        FileWriter fileWriter = null;
        PrintWriter printWriter = null;
        try {
            // The file is deleted and recreated each time, so it holds only the latest value;
            // mkdirs creates the folder on first use and does nothing when it already exists.
            if(havePermission()) {
                File folder = new File(FOLDER_PATH);
                folder.mkdirs();
                File file = new File(FOLDER_PATH + "/" + fileName);
                if (file.exists()) file.delete();
                file.createNewFile();
                fileWriter = new FileWriter(file, false);
                printWriter = new PrintWriter(fileWriter);
                printWriter.print(info);
                printWriter.flush();
                fileWriter.flush();
            }
        } catch (Exception e) {
            BGLog.d("createTxtFile: Exception -> " + e.getMessage());
        } finally {
            try {
                if (fileWriter != null) fileWriter.close();
                if (printWriter != null) printWriter.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Any exception during the check counts as no permission.
     */
    private static boolean havePermission() {
        try {
            Context context = BGSession.getApplicationContext();
            if (context.checkSelfPermission(android.Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                return true;
            }
        } catch (Exception e) {
        }
        return false;
    }

}
