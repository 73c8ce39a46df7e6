package com.zenvolio.core.video.fragment;

import com.zenvolio.core.fragment.SuperFragment;
import com.zenvolio.core.video.bean.Video;

/**
 * The player of a live room or its replay. The play screen hands it the room again after every
 * poll while it shows, so {@link #setArgumentsBundle(Video)} keeps the room in a field.
 */
public abstract class BaseAliLiveVideoFragment extends SuperFragment {

    /** the address of the stream played */
    public String videoSource;

    public abstract void setArgumentsBundle(Video video);

    /** shows the player's own controls again */
    public abstract void showScreen();

    /** hides the player's own controls, leaving the picture alone */
    public abstract void clearScreen();

    /** fits the picture to the screen's orientation */
    public abstract void updateVideoLayout();

    /** the position played, in ms */
    public abstract int getCurrentPosition();
}
