/*
 * Holds the views of the shared play box and redraws them from two sources: the station id saved
 * in AppSettings and PlayService's current state. refresh must run before setTitle, since it is
 * what finds the views; calling setTitle first would hit a null songText. linkId and state keep
 * the values from the last refresh.
 */
package com.zentevio.ccmradio.config;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.zentevio.ccmradio.R;
import com.zentevio.ccmradio.db.LinkTable;
import com.zentevio.ccmradio.db.TbLink;
import com.zentevio.ccmradio.system.PlayService;

/**
 * The play box that MainActivity, GenreActivity and SearchActivity include: the station last
 * played, its state (1 stop, 2 ready, 3 play), the song title and a play/stop button.
 */
public class PlayBoxView
{
    public Button playButton;
    public View titleLayout;
    TextView stationText;
    TextView stateText;
    TextView songText;

    public int linkId = 0;
    public int state = 1;

    /**
     * Binds the box in the activity's layout on the first call, then shows the service's state.
     */
    public void refresh(Context context)
    {
        // playButton doubles as the "already bound" flag. context must be the Activity whose
        // layout holds the box, or the cast throws.
        if (playButton == null) {
            Activity activity = (Activity) context;
            playButton = (Button) activity.findViewById(R.id.btnPlayBoxPlay);
            titleLayout = activity.findViewById(R.id.liPlayBoxTitle);
            stationText = (TextView) activity.findViewById(R.id.tvPlayBoxTitle);
            stateText = (TextView) activity.findViewById(R.id.tvPlayBoxState);
            songText = (TextView) activity.findViewById(R.id.tvPlayBoxSong);
        }

        linkId = AppSettings.getPlayRadioId(context);
        state = PlayService.getCurrentState();

        // An id of 0 or below skips the lookup. A missing row and no id at all both show
        // msg_not_exist_broadcast.
        TbLink link = linkId > 0 ? LinkTable.findLink(context, linkId) : null;
        stationText.setText(link != null ? link.title : context.getString(R.string.msg_not_exist_broadcast));
        stateText.setText(state == 3 ? R.string.state_play : state == 2 ? R.string.state_ready : R.string.state_stop);
        // Ready (2) and play (3) both show btn_stop, so a stream that is still preparing can be
        // stopped.
        playButton.setText(state == 1 ? R.string.btn_play : R.string.btn_stop);
        if (state != 3) {
            // The song title is kept only while playing; any other state clears it.
            songText.setText("");
        }
    }

    public void setTitle(String title)
    {
        songText.setText(title);
    }
}
