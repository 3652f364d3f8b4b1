/*
 * Lists songs in a RecyclerView, where each song is a map with name and url keys shown in a plain
 * TextView built in code. Tapping a row stores the choice in MainActivity's static song fields,
 * clears any user-picked song URI, and finishes the hosting activity. The choice therefore reaches
 * the rest of the app through that shared static state rather than through a result intent.
 */
package com.raldarix.hinduweddinginvitation.SharingScreenCard;

import android.app.Activity;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.raldarix.hinduweddinginvitation.MainActivity;

import java.util.ArrayList;
import java.util.Map;

public class MusicAdapterRecyclerClass extends RecyclerView.Adapter<MusicAdapterRecyclerClass.ViewHolder> {

    private final ArrayList<Map<String, String>> songs;

    public MusicAdapterRecyclerClass(ArrayList<Map<String, String>> songs) {
        this.songs = songs;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        TextView songTitle = new TextView(parent.getContext());
        songTitle.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        // Padding is in pixels, 40 on the left and right and 36 on the top and bottom. Text size
        // 16 is in sp, the unit setTextSize uses by default.
        songTitle.setPadding(40, 36, 40, 36);
        songTitle.setTextSize(16);
        return new ViewHolder(songTitle);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        Map<String, String> song = songs.get(position);
        holder.songTitle.setText(song.get("name"));
        holder.songTitle.setOnClickListener(v -> {
            MainActivity.songName = song.get("name");
            MainActivity.songUrl = song.get("url");
            MainActivity.uriUserSong = null;
            ((Activity) v.getContext()).finish();
        });
    }

    @Override
    public int getItemCount() {
        return songs.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        TextView songTitle;

        ViewHolder(@NonNull TextView songTitle) {
            super(songTitle);
            this.songTitle = songTitle;
        }
    }
}
