/*
 * Shows the age-limit tip dialog. showTips loads text from an asset chosen by
 * getUnderageLimitLevel and lets the online "underage_limit_tips" value replace it. It shows a
 * dialog only when the final text is non-empty. getUnderageLimitLevel computes a level only when
 * GameActHelper.getAppLocal() returns 0; the level comes from local config (default 8) and is
 * overridden by a usable online value. showDialog builds the dialog on the UI thread.
 */
package com.weltaria.game.eligibleage;

import android.app.Activity;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.weltaria.ad.ConfigUtils;
import com.weltaria.common.BaseActivityHelper;
import com.weltaria.common.newstatistic.utils.ParseUtils;
import com.weltaria.common.policy.ui.PolicyDialog;
import com.weltaria.game.GameActHelper;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;

public class EligibleAgeHelper {

    private static String loadAssetContent(Activity activity) {
        try {

            InputStream inputStream = null;
            // Only levels 8 and 12 have an asset; any other level, including the 0 from
            // getUnderageLimitLevel, yields null.
            int level = getUnderageLimitLevel();

            if (level == 8) {
                inputStream = activity.getAssets().open("EligibleAge8Content.txt");
            } else if(level == 12) {
                inputStream = activity.getAssets().open("EligibleAge12Content.txt");
            }
            if (inputStream != null) {
                return readStream(inputStream);
            } else {
                return null;
            }
        }
        catch (IOException e) {
            // A failed open, such as a missing asset file, is printed and the method returns null.
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Reads the stream line by line and appends "\n" after each line, so "\r\n" endings become
     * "\n" and the result always ends with a newline. Example: "a\r\nb" gives "a\nb\n". It returns
     * null if the encoding or a read fails.
     */
    private static String readStream(InputStream is) {
        InputStreamReader inputStreamReader = null;
        try {
            inputStreamReader = new InputStreamReader(is, "UTF-8");
        }
        catch (UnsupportedEncodingException e1) {
            e1.printStackTrace();
            return null;
        }
        BufferedReader reader = new BufferedReader(inputStreamReader);
        StringBuffer sb = new StringBuffer("");
        String line;
        try {
            while ((line = reader.readLine()) != null) {
                sb.append(line);
                sb.append("\n");
            }
            is.close();
            inputStreamReader.close();
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
        return sb.toString();
    }



    public static void showTips(Activity activity) {
        String content = loadAssetContent(activity);

        // A non-empty online value wins even when the asset loaded, which also lets tips appear
        // for levels that have no asset.
        String onlineTips = BaseActivityHelper.getOnlineConfigParams("underage_limit_tips");
        if (!TextUtils.isEmpty(onlineTips)) {
            content = onlineTips;
        }

        // No dialog is shown when both sources are empty or null.
        if(!TextUtils.isEmpty(content)){
            // A null title keeps the layout's own title, and no close listener is attached.
            showDialog(activity,null,content, null);
        }
    }

    public static void showDialog(final Activity activity, final @Nullable String title, final @Nullable String content, final @Nullable EligibleAgeDialog.OnCloseListener listener) {
        // Posted to the UI thread so callers on any thread can show the dialog.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                new EligibleAgeDialog(activity,title,content,  new PolicyDialog.Listener() {
                    @Override
                    public void onClose() {
                        if (listener != null) {
                            listener.onClosed();
                        }
                    }
                    @Override
                    public boolean handleAction(int action, int flags) {
                        // Declines every action.
                        return false;
                    }
                }).show();
            }
        });
    }

    public static int getUnderageLimitLevel() {
        // Any other return value gives level 0, for which loadAssetContent opens no asset.
        if (GameActHelper.getAppLocal() == 0) {
            int level = ConfigUtils.getInt("UnderageLimitLevel",8);
            String onlineLevel = BaseActivityHelper.getOnlineConfigParams("underage_limit_level");
            // -1 marks that there is no usable online value, so the config level stays. Example:
            // online "12" gives 12, while an empty or unparsable value keeps the config value or
            // 8.
            int onlineLevelInt = ParseUtils.parseInt(onlineLevel,-1);
            if (onlineLevelInt != -1) {
                level = onlineLevelInt;
            }
            return level;
        }
        return 0;
    }
}
