/*
 * Builds one photo page from its arguments bundle. newInstance packs the asset path, the texts,
 * the caption flag and the settings, and onCreateView reads them back to set the scale type, start
 * the Glide load and fill the caption panel. captionPanel is held only between onCreateView and
 * onDestroyView, so later calls to setCaptionVisible can tell whether there is a view to change.
 */
package com.mivorio.dev637672.app800822;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;

/**
 * One page of the photo screen: the asset photo, loaded by Glide, under a panel with its title and
 * caption.
 */
public class PhotoViewerFragment extends Fragment {
    private static final String ARG_ASSET_PATH = "assetPath";
    private static final String ARG_TITLE = "title";
    private static final String ARG_CAPTION = "caption";
    private static final String ARG_CAPTION_VISIBLE = "captionVisible";
    private static final String ARG_SETTINGS = "settings";

    private View captionPanel;

    /**
     * The settings go in as a Serializable, which is why PhotoSettings implements Serializable.
     */
    public static PhotoViewerFragment newInstance(String assetPath, String title, String caption, boolean captionVisible, PhotoSettings settings) {
        Bundle args = new Bundle();
        args.putString(ARG_ASSET_PATH, assetPath);
        args.putString(ARG_TITLE, title);
        args.putString(ARG_CAPTION, caption);
        args.putBoolean(ARG_CAPTION_VISIBLE, captionVisible);
        args.putSerializable(ARG_SETTINGS, settings);
        PhotoViewerFragment fragment = new PhotoViewerFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Bundle args = getArguments();
        View view = inflater.inflate(R.layout.photo_viewer, container, false);

        ImageView photo = view.findViewById(R.id.photo);
        PhotoSettings settings = (PhotoSettings) args.getSerializable(ARG_SETTINGS);
        photo.setScaleType(settings.scaleType);
        Glide.with(this).load("file:///android_asset/" + args.getString(ARG_ASSET_PATH)).into(photo);
        // The photo is registered on the activity, so the activity builds and handles the
        // long-press menu, not this fragment.
        getActivity().registerForContextMenu(photo);

        ((TextView) view.findViewById(R.id.photo_title)).setText(args.getString(ARG_TITLE));
        ((TextView) view.findViewById(R.id.photo_caption)).setText(args.getString(ARG_CAPTION));
        captionPanel = view.findViewById(R.id.caption_panel);
        captionPanel.setVisibility(args.getBoolean(ARG_CAPTION_VISIBLE) ? View.VISIBLE : View.GONE);
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Dropping the reference makes setCaptionVisible skip the view while only the arguments
        // change.
        captionPanel = null;
    }

    /**
     * Shows or hides the caption panel, fading it when animate is set. The state is kept in the
     * arguments, so a view that is made or remade later gets it too.
     */
    public void setCaptionVisible(boolean visible, boolean animate) {
        getArguments().putBoolean(ARG_CAPTION_VISIBLE, visible);
        if (captionPanel != null) {
            if (animate) {
                AlphaAnimation fade = visible ? new AlphaAnimation(0f, 1f) : new AlphaAnimation(1f, 0f);
                // The fade uses the platform's short animation time.
                fade.setDuration(getResources().getInteger(android.R.integer.config_shortAnimTime));
                captionPanel.startAnimation(fade);
            }
            // Visibility is set whether or not a fade runs, so the final state never depends on
            // the animation.
            captionPanel.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }
}
