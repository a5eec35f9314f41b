package com.dratarex.vp.android.view;

import android.widget.ImageView;

import com.dratarex.vp.android.model.MediaItem;

import java.util.ArrayList;

/**
 * The page that hands VPPlayer what to play. A page loads the cover either through loadLogo or
 * through loadCoverImage; the player asks for loadCoverImage, which goes to loadLogo unless the
 * page gives its own.
 */
public interface PlayerDataProvider {
    /** The items to play; the player plays the first. */
    ArrayList<MediaItem> getMediaItems();

    /** Puts the item's logo into the cover image. */
    default void loadLogo(ImageView imageView) {
    }

    /** Puts the cover into imageView before and, for audio, during playback. */
    default void loadCoverImage(ImageView imageView) {
        loadLogo(imageView);
    }

    /** Called when the player goes back to the normal (portrait) screen mode. */
    default void lockPortrait() {
    }
}
