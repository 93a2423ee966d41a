/*
 * Binds a list of Model items to grid cells showing cover, numbered short name and a heart button.
 * Rows are recycled through a ViewHolder stored in the view tag. Tapping the heart flips the
 * Model's like flag; when the hosting Player or PlayerStory is in liked-only mode, an unliked row
 * is removed from songsList, which is the same list object the caller passed in. On API level M
 * and up, binding also swaps the activity background at certain positions and plays a column-based
 * entry animation.
 */
package com.velvazo.skazka.ladushki;

import android.app.Activity;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import java.util.ArrayList;

public class ListviewAdapter extends BaseAdapter {

    Activity activity;
    private ImageView appFon;
    public ArrayList<Model> songsList;
    private LayoutInflater inflater;

    public ListviewAdapter(Activity activity, ArrayList<Model> songsList) {
        this.activity = activity;
        this.songsList = songsList;
        // Background view looked up in the hosting activity; getView later loads images into it.
        this.appFon = activity.findViewById(R.id.fon);
        inflater = (LayoutInflater) activity.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return songsList.size();
    }

    @Override
    public Object getItem(int position) {
        return songsList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * A new click listener is set on each bind, so a recycled row always acts on the position it
     * currently shows.
     */
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.grid_item, null);

            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        holder.getImg(songsList.get(position).getSongResID(), holder.songImg);
        holder.songName.setText(songsList.get(position).getShortSongName());
        holder.likeSong.setImageResource(songsList.get(position).getLikeSongDraw());

        holder.likeSong.setOnClickListener(new View.OnClickListener() {
            public void onClick(final View v) {
                Model song = songsList.get(position);
                song.swichLikeSong();

                if (activity instanceof Player || activity instanceof PlayerStory) {

                    boolean likeList = false;
                    if (activity instanceof Player) likeList = Player.likeList;
                    else if (activity instanceof PlayerStory) likeList = PlayerStory.likeList;

                    // Only in liked-only mode does unliking drop the row; notifyDataSetChanged
                    // rebinds the rows so the later items get listeners with their new positions.
                    if (likeList && !song.isLikeSong()) {
                        songsList.remove(position);
                        notifyDataSetChanged();
                    } else {
                        holder.likeSong.setImageResource(song.getLikeSongDraw());
                    }
                } else {
                    holder.likeSong.setImageResource(song.getLikeSongDraw());
                }

                // Briefly scales the heart to 1.3 and back over two 120 ms steps.
                v.animate().scaleX(1.3f).scaleY(1.3f).setDuration(120).withEndAction(new Runnable() {
                    @Override
                    public void run() {
                        v.animate().scaleX(1f).scaleY(1f).setDuration(120).start();
                    }
                }).start();
            }
        });

        // Binding rows 6, 18 and 30 replaces the shared background image, so the backdrop changes
        // as the grid scrolls past them.
        if (StartActivity.SDK_ID >= Build.VERSION_CODES.M) {
            if (position == 6) {
                Glide.with(activity)
                        .load(R.drawable.fon_empty)
                        .into(appFon);
            }
            if (position == 18) {
                Glide.with(activity)
                        .load(R.drawable.fon0)
                        .into(appFon);
            }
            if (position == 30) {
                Glide.with(activity)
                        .load(R.drawable.fon1)
                        .into(appFon);
            }

            // Picks the animation by column of a three-wide grid: positions 2, 5, 8 slide from the
            // right, 0, 3, 6 from the left, and 1, 4, 7 use start_play.
            if (((position + 1) % 3) == 0) {
                convertView.startAnimation(holder.from_right_anim);
            } else if (position % 3 == 0) {
                convertView.startAnimation(holder.from_left_anim);
            } else {
                convertView.startAnimation(holder.anim_2);
            }
        }

        holder.anim_2.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        return convertView;
    }

    public ArrayList<Model> getSongsArray() {
        return songsList;
    }

    /**
     * Holds the row's views and its three animations, loaded once per inflated row.
     */
    private class ViewHolder {

        Animation anim_2, from_left_anim, from_right_anim;
        ImageView songImg, likeSong;
        TextView songName;

        public ViewHolder(View view) {
            songImg = view.findViewById(R.id.songImg);
            likeSong = view.findViewById(R.id.likeSong);
            songName = view.findViewById(R.id.songName);
            anim_2 = AnimationUtils.loadAnimation(view.getContext(), R.anim.start_play);
            from_left_anim = AnimationUtils.loadAnimation(view.getContext(), R.anim.from_left);
            from_right_anim = AnimationUtils.loadAnimation(view.getContext(), R.anim.from_rigth);
        }

        public void getImg(int i, ImageView resImg) {
            Glide
                    .with(activity)
                    .load(i)
                    .into(resImg);
        }
    }

}
