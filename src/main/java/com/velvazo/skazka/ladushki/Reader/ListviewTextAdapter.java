/*
 * Grid adapter that draws one cell per story model: a thumbnail loaded through Glide, the numbered
 * short name, and a slide-in animation each time the cell is bound. Cells are recycled through a
 * ViewHolder kept in the view's tag, so view lookups and animation loading happen only when a new
 * cell is inflated. The backing list is the caller's list, held by reference rather than copied,
 * and getSongsArray hands that same list back.
 */
package com.velvazo.skazka.ladushki.Reader;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.velvazo.skazka.ladushki.R;
import com.bumptech.glide.Glide;

import java.util.ArrayList;

public class ListviewTextAdapter extends BaseAdapter {

    Activity activity;
    private LayoutInflater inflater;
    public ArrayList<ModelForText> songsList;
    private ImageView appFon;

    public ListviewTextAdapter(Activity activity, ArrayList<ModelForText> songs_list) {
        this.activity = activity;
        songsList = songs_list;
        appFon = activity.findViewById(R.id.fon);
        inflater = (LayoutInflater) activity
                .getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return songsList.size();
    }

    @Override
    public Object getItem(int location) {
        return songsList.get(location);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final ViewHolder hold;
        // A null convertView means no recycled cell is available, so a new one is inflated and its
        // holder is stored in the tag. Otherwise the tag already holds the holder made for that
        // view.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.grid_item_r, null);
            hold = new ViewHolder(convertView);
            convertView.setTag(hold);
        } else {
            hold = (ViewHolder) convertView.getTag();
        }

        // The image and name are set on every bind because a recycled cell still shows the item it
        // was last bound to.
        hold.getImg(songsList.get(position).getSongResID(), hold.songImg);
        hold.songName.setText(songsList.get(position).getShortSongName());

        // Odd positions slide in from the right and even ones from the left. For example, position
        // 1 gives (1+1)%2 == 0, while position 0 fails that test and passes position%2 == 0.
        if ((position + 1) % 2 == 0) {
            convertView.startAnimation(hold.from_right_anim);
        } else if (position % 2 == 0) {
            convertView.startAnimation(hold.from_left_anim);
        } else {
            convertView.startAnimation(hold.anim_2);
        }

        hold.anim_2.setAnimationListener(new Animation.AnimationListener() {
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

    public ArrayList<ModelForText> getSongsArray() {
        return songsList;
    }

    /**
     * Holds one cell's views and its own Animation instances, so cells do not share animation
     * state.
     */
    private class ViewHolder {
        ImageView songImg, likeSong;
        TextView songName;
        Animation anim_2, from_left_anim, from_right_anim;

        public ViewHolder(View view) {
            songImg = view.findViewById(R.id.songImg);
            likeSong = view.findViewById(R.id.likeSong);
            songName = view.findViewById(R.id.songName);
            anim_2 = AnimationUtils.loadAnimation(view.getContext(), R.anim.start_play);
            from_left_anim = AnimationUtils.loadAnimation(view.getContext(), R.anim.from_left);
            from_right_anim = AnimationUtils.loadAnimation(view.getContext(), R.anim.from_rigth);
        }

        public void getImg(int img_id, ImageView thumb_image) {
            // Glide loads the drawable resource into the view asynchronously and ties the request
            // to the activity's lifecycle.
            Glide.with(activity).load(img_id).into(thumb_image);
        }
    }
}
