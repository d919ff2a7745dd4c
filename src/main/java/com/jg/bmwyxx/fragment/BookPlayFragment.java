/*
 * Shows one book page inside a view handed in through the constructor or setView, laying out the
 * page's video thumbnails and noting its sound file from the SavePageInfo argument, and wires the
 * host activity's top bar (back, menu, volume) to this fragment. The view and basePath must be set
 * before onCreateView runs, since it returns that view and the item handlers build file paths from
 * basePath. onCreateView walks the page items once: Movie items become tappable thumbnails that
 * open VideoViewPlayActivity, while Sound items only record a file name until the host calls
 * startSound. Tapping the content area slides the top bar out or back in.
 */
package com.jg.bmwyxx.fragment;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.jg.bmwyxx.R;
import com.jg.bmwyxx.activity.BookPlayActivity;
import com.jg.bmwyxx.activity.MenuPopWindow;
import com.jg.bmwyxx.activity.MyApplication;
import com.jg.bmwyxx.activity.VideoViewPlayActivity;
import com.jg.bmwyxx.model.SaveItemList;
import com.jg.bmwyxx.model.SavePageInfo;
import com.jg.bmwyxx.model.TreeSource;
import com.jg.bmwyxx.utils.DecryUtils;
import com.jg.bmwyxx.utils.MusicService;
import com.jg.bmwyxx.utils.StringUtil;
import com.jg.bmwyxx.widget.AnimationImp;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.bitmap.BitmapDisplayConfig;

import java.util.List;

@SuppressLint({"SetJavaScriptEnabled", "SdCardPath", "ValidFragment"})
@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class BookPlayFragment extends Fragment implements View.OnClickListener {
    // Read from the "savePageInfo" argument in onCreate, so the fragment must be created with an
    // arguments Bundle or getArguments returns null there.
    private SavePageInfo savePageInfo = null;

    private BitmapUtils mBU;
    private BitmapDisplayConfig options;

    private RelativeLayout mContentRel;
    private RelativeLayout mTopView;

    private ImageView back, menu, voice;

    private LayoutInflater inflater;
    LinearLayout linearLayout;

    private List<SaveItemList> saveItemLists;

    private String basePath;
    // Multiplies each item's x, y, width and height; it stays 1 until onCreate reads the value
    // from MyApplication.
    private double bookScale = 1;

    // Holds the asset path of the last Sound item seen, so with several Sound items only the final
    // one is kept; startSound does nothing while it is null or empty.
    private String soundFileName = null;
    private boolean isDescPt = true;

    // The page layout is supplied from outside, not inflated here, so onCreateView returns
    // whatever view was passed in, and a null view fails at its first findViewById.
    private View view = null;
    private AudioManager audioManager = null;

    private List<TreeSource> menuData;

    public BookPlayFragment() {
    }

    public BookPlayFragment(View contentView) {
        view = contentView;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        savePageInfo = (SavePageInfo) getArguments().getSerializable(
                "savePageInfo");

        mBU = MyApplication.getInstance().getBitmapUtils();
        options = new BitmapDisplayConfig();
        options.setShowOriginal(true);
        bookScale = MyApplication.getInstance().getBookScale();
    }

    public void setView(View contentView) {
        view = contentView;
    }

    public void setBasePath(String basePath) {
        this.basePath = basePath;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        audioManager = (AudioManager) getActivity().getSystemService(
                Context.AUDIO_SERVICE);
        this.inflater = inflater;
        // The top bar controls are looked up in the activity's layout, not the page view, so
        // several pages attach listeners to the same buttons and the last fragment to run
        // onCreateView receives their clicks.
        back = (ImageView) getActivity().findViewById(R.id.activity_book_detail_back);
        menu = (ImageView) getActivity().findViewById(R.id.activity_book_detail_menu);
        voice = (ImageView) getActivity().findViewById(R.id.activity_book_detail_voice);
        mTopView = (RelativeLayout) getActivity().findViewById(R.id.indextab_top);
        back.setOnClickListener(this);
        menu.setOnClickListener(this);
        voice.setOnClickListener(this);

        // The icon reflects the music stream at creation time: any level above zero shows it as
        // on.
        if (audioManager.getStreamVolume(AudioManager.STREAM_MUSIC) > 0) {
            voice.setImageResource(R.drawable.paly_voice_on);
        } else {
            voice.setImageResource(R.drawable.paly_voice_off);
        }
        mContentRel = (RelativeLayout) view.findViewById(R.id.content_lin);
        mContentRel.setOnClickListener(this);

        if (savePageInfo != null) {
            String backValue = savePageInfo.getBackground();
            if (!TextUtils.isEmpty(backValue)) {
                // The string goes straight to Color.parseColor, which throws on a format it does
                // not know, so it must be a colour such as #RRGGBB.
                mContentRel.setBackgroundColor(Color.parseColor(backValue));
            }

            saveItemLists = savePageInfo.getSaveItemList();

            if (saveItemLists != null && saveItemLists.size() > 0) {
                int size = saveItemLists.size();
                for (int i = 0; i < size; i++) {
                    SaveItemList saveItem = saveItemLists.get(i);
                    // Only Movie and Sound types are acted on; other types are skipped, and
                    // thumbnails are added in list order.
                    String type = saveItem.getAssetType();

                    if ("Movie".equals(type)) {
                        showVideoView(saveItem);
                    } else if ("Sound".equals(type)) {
                        showSound(saveItem);
                    }
                }
            }
        }

        return view;
    }


    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    private void showSound(SaveItemList saveItem) {
        // The flag is kept with the file name so startSound can pass it to MusicService; when it
        // is set, DecryUtils.exec is run on basePath and the file name straight away.
        isDescPt = saveItem.isDescPt();

        soundFileName = saveItem.getAssetPath();
        if (isDescPt) {
            DecryUtils.getInstance().exec(basePath, soundFileName, null);
        }
    }

    // Called by the host; it uses its own base path argument rather than the basePath field and
    // starts MusicService for the recorded file with status 1.
    public void startSound(String basePath1) {
        if (StringUtil.isNotEmpty(soundFileName)) {
            Intent intent = new Intent();
            intent.setClass(getActivity(), MusicService.class);
            intent.putExtra("basePath", basePath1);
            intent.putExtra("fileName", soundFileName);
            intent.putExtra("isDescPt", isDescPt);
            intent.putExtra("status", 1);
            getActivity().startService(intent);
        }
    }

    private void showVideoView(final SaveItemList saveItem) {

        View videoThumbView = inflater
                .inflate(R.layout.video_thumb_view, null);
        // Width and height are multiplied by bookScale and truncated by the int cast: width 333
        // with bookScale 1.5 gives 499.5, so 499 pixels.
        videoThumbView.setLayoutParams(new RelativeLayout.LayoutParams(
                (int) (saveItem.getWidth() * bookScale),
                (int) (saveItem.getHeight() * bookScale)));

        mContentRel.addView(videoThumbView);

        ImageView img = (ImageView) videoThumbView
                .findViewById(R.id.video_thumb_img);
        img.setScaleType(ImageView.ScaleType.FIT_XY);
        videoThumbView.setX((float) (saveItem.getX() * bookScale));
        videoThumbView.setY((float) (saveItem.getY() * bookScale));
        // Unlike position and size, the item's own scale factors are applied without bookScale.
        videoThumbView.setScaleX((float) (saveItem.getScaleX()));
        videoThumbView.setScaleY((float) (saveItem.getScaleY()));

        img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The whole item and the basePath field as it stands at tap time are passed to the
                // player activity.
                Intent intent = new Intent(getActivity(), VideoViewPlayActivity.class);
                intent.putExtra("saveItem", saveItem);
                intent.putExtra("basePath", basePath);
                getActivity().startActivity(intent);
            }
        });

        // basePath and the thumbnail path are joined with no separator, so one of them must carry
        // the slash between them.
        String path = "file://" + basePath + saveItem.getThumbnails();
        mBU.display(img, path, options);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The thumbnails were added to the externally supplied view, so they are removed here; if
        // onCreateView never ran, mContentRel is null and this is skipped.
        if (mContentRel != null) {
            mContentRel.removeAllViews();
            mContentRel = null;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.activity_book_detail_back:
                getActivity().finish();
                break;
            case R.id.activity_book_detail_voice:
                // Toggles the music stream between 0 and a fixed level 7, whatever the stream's
                // maximum; flags 7 combine showing the volume UI, allowing ringer mode changes and
                // playing a sound.
                int volume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
                if (volume == 0) {
                    audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, 7,
                            7);
                    voice.setImageResource(R.drawable.paly_voice_on);
                } else {
                    audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, 0,
                            7);
                    voice.setImageResource(R.drawable.paly_voice_off);
                }
                break;
            case R.id.activity_book_detail_menu:

                // The cast requires the host to be a BookPlayActivity; the menu shows whatever
                // list setMenuData last stored, which is null if it was never called.
                MenuPopWindow menuPop = new MenuPopWindow((BookPlayActivity) getActivity(), menuData);

                menuPop.showAsDropDown(menu, 0, 20);

                break;
            case R.id.content_lin:
                showOrHide();
                break;
            default:
                break;
        }
    }


    public List<TreeSource> getMenuData() {
        return menuData;
    }

    public void setMenuData(List<TreeSource> menuData) {
        this.menuData = menuData;
    }

    private void showOrHide() {
        // Hiding plays the closing animation and sets GONE only when it ends, so the bar stays
        // drawn while sliding out; showing sets VISIBLE first so the opening animation can be
        // seen. clearAnimation stops one still running from an earlier tap.
        if (mTopView.getVisibility() == View.VISIBLE) {
            mTopView.clearAnimation();
            Animation animation = AnimationUtils.loadAnimation(getActivity(), R.anim.anim_entry_close_top);
            animation.setAnimationListener(new AnimationImp() {
                @Override
                public void onAnimationEnd(Animation animation) {
                    super.onAnimationEnd(animation);
                    mTopView.setVisibility(View.GONE);
                }
            });
            mTopView.startAnimation(animation);
        } else {
            mTopView.setVisibility(View.VISIBLE);
            mTopView.clearAnimation();
            Animation animation = AnimationUtils.loadAnimation(getActivity(), R.anim.anim_entry_open_top);
            mTopView.startAnimation(animation);
        }
    }
}
