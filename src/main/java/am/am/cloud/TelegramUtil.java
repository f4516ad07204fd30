package am.am.cloud;

import android.content.Context;

import net.peltanex.usby8.R;

import za.za.core.MUR;
import za.za.core.NewCam;

/** Telegram chat ids and the texts of the alarm messages sent there. */
public class TelegramUtil {
    public static final int ID_OK = 0, ID_EMPTY = 1, ID_NOT_A_NUMBER = 2;

    /** 0 for a usable chat id (a whole number, negative for groups), else a nonzero code. */
    public static int check_legal_telegram_ID(String id) {
        if (id == null || id.trim().isEmpty()) return ID_EMPTY;
        return id.trim().matches("-?[0-9]{1,20}") ? ID_OK : ID_NOT_A_NUMBER;
    }

    /** reason -1 is the settings' test message, NewCam.REASON_DTC a motion recording. */
    public static String Generate_alarm_message(Context context, int reason, String file_name,
                                                String sub_folder, String username, int duration_sec) {
        StringBuilder b = new StringBuilder(MUR.s(context, R.string.app_name)).append(": ");
        if (reason == -1) b.append("test message, the alarm reaches this chat.");
        else if (reason == NewCam.REASON_DTC) b.append("motion detected");
        else b.append("recording finished");
        if (username != null) b.append(", user ").append(username);
        if (sub_folder != null) b.append(", camera ").append(sub_folder);
        if (file_name != null) b.append(", file ").append(file_name);
        if (reason != -1) b.append(", recorded ").append(duration_sec).append(" s");
        return b.toString();
    }
}
