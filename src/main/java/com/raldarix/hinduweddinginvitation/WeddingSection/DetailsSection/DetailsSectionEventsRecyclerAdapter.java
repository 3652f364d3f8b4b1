package com.raldarix.hinduweddinginvitation.WeddingSection.DetailsSection;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.raldarix.hinduweddinginvitation.R;
import com.google.android.material.textfield.TextInputEditText;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

/**
 * Lists one card event per row from three parallel lists: index i of eventList, dateList and
 * venueList together form one event, so every add, set and remove must touch all three at the same
 * index. Tapping eventsLayout adds events, up to four, and addMinEvent is the prompt shown while
 * the list is empty.
 */
public class DetailsSectionEventsRecyclerAdapter extends RecyclerView.Adapter<DetailsSectionEventsRecyclerAdapter.ViewHolder> {

    ArrayList<String> eventList;
    ArrayList<String> venueList;
    ArrayList<String> dateList;
    Context context;
    /**
     * These hold the moment the adapter was built and are never updated, so each picker opens
     * there, not at the last picked value. The month is 0-based, as DatePickerDialog expects.
     */
    int year,month,day,hour,minute;
    TextView addMinEvent;
    /**
     * Indexed by the 0-based month that DatePickerDialog reports, so 0 gives January.
     */
    final String[] MONTHS = {"January", "February", "March", "April", "May", "June",
            "July", "August", "September", "October", "November", "December"};

    public DetailsSectionEventsRecyclerAdapter(TextView eventsLayout, Context context, TextView addMinEvent, ArrayList<String> eventList, ArrayList<String> dateList, ArrayList<String> venueList) {
        this.dateList =  dateList;
        this.venueList = venueList;
        this.eventList = eventList;
        this.context=context;
        Calendar calendar = Calendar.getInstance();
        year = calendar.get(Calendar.YEAR);
        month = calendar.get(Calendar.MONTH);
        day = calendar.get(Calendar.DAY_OF_MONTH);
        hour = calendar.get(Calendar.HOUR_OF_DAY);
        minute = calendar.get(Calendar.MINUTE);
        this.addMinEvent = addMinEvent;
        eventsLayout.setOnClickListener(view -> {
            // The cap of four is checked only when the dialog opens; pressing done then adds
            // exactly one event.
            if(eventList.size()<4) {
                // The prompt is hidden while the dialog is up; the dismiss listener below brings
                // it back if the list is still empty.
                addMinEvent.setVisibility(View.GONE);

                View details= LayoutInflater.from(context).inflate(R.layout.wedding_fill_details_events_single_item,null);
                // created instance of an alert
                AlertDialog alert = new AlertDialog.Builder(context).create();

                // find edit text fields once for all
                TextInputEditText eventNameTET = details.findViewById(R.id.wedding_fill_details_event_recycler_view_event_name);
                TextInputEditText dateTET = details.findViewById(R.id.wedding_fill_details_event_recycler_view_date_time);
                // fixing the edit text so that no changes can be made directly and only by datetime picker
                dateTET.setFocusableInTouchMode(false);

                // The date is not written on its own. The time picker opens after a date is
                // chosen, and the field changes only once a time is also set, so cancelling the
                // time keeps the old text.
                dateTET.setOnClickListener(v -> {
                    // Launch Date Picker Dialog
                    DatePickerDialog datePickerDialog = new DatePickerDialog(context,
                            (v1, year, monthOfYear, dayOfMonth) -> {
                                // Examples: 1 and 21 give "st", 22 gives "nd", 23 gives "rd", and
                                // 11, 12, 13 and all other days keep "th".
                                String dateSuffix = "th";
                                // checking if special case for number 11,12 and 13
                                if (!(dayOfMonth >= 11 && dayOfMonth <= 13)) {
                                    switch (dayOfMonth % 10) {
                                        case 1:
                                            dateSuffix = "st";
                                            break;
                                        case 2:
                                            dateSuffix = "nd";
                                            break;
                                        case 3:
                                            dateSuffix = "rd";
                                    }
                                }
                                // separated date variable for time dialog,
                                // so that date is a fixed text which will be prefixed with time
                                String dateText = dayOfMonth + dateSuffix+" "+MONTHS[monthOfYear] + " " + year+",";
                                // time picker dialog
                                TimePickerDialog timePickerDialog = new TimePickerDialog(context, (timeView, hourOfDay, minute) -> {
                                    // Inside this callback, minute is the picked value, which
                                    // shadows the field; the false argument above opens the picker
                                    // in 12-hour mode.
                                    String timeText;
                                    // 12 hour time format and with onward at end
                                    Calendar c = Calendar.getInstance();
                                    c.set(Calendar.HOUR_OF_DAY, hourOfDay);
                                    c.set(Calendar.MINUTE, minute);
                                    // Uses the default locale. Hour 18 and minute 5 give "6:05
                                    // PM", and with the AM/PM marker in the locale's own words the
                                    // field ends as " 6:05 PM Onwards".
                                    SimpleDateFormat simpleDateFormat = new SimpleDateFormat("h:mm a");
                                    timeText = " " + simpleDateFormat.format(c.getTime())+" Onwards";
                                    // setting text now with complete prefix
                                    dateTET.setText(dateText + timeText);
                                }, hour, minute, false);
                                timePickerDialog.show();
                            }, year, month, day);
                    datePickerDialog.show();
                });

                // created reference to text edit field so that they can be accessed
                TextInputEditText venueTET = details.findViewById(R.id.wedding_fill_details_event_recycler_view_venue);

                TextView title = details.findViewById(R.id.wedding_fill_details_event_recycler_view_title);
                title.setText("Enter Event Details");

                // created reference to activate done button, which will add the above created event detail on pressing done button
                Button done = details.findViewById(R.id.wedding_fill_details_event_recycler_view_done);
                // the done button is needed for adding the new event, so make it visible
                done.setVisibility(View.VISIBLE);
                done.setOnClickListener(view1 -> {
                    // just to tackle and nullptr possibility
                    if(venueTET.getText()==null) venueTET.setText("");
                    // Not null from here on, because of the line above.
                    String venueText = venueTET.getText().toString();
                    if(venueText.length()>45){
                        // For venues over 45 characters, the first space at or after the middle
                        // becomes a line break. For 50 characters, i is 26, so the first space at
                        // index 26 or later is replaced; with no such space, nothing changes.
                        int i = venueText.length()/2+1;
                        String part1, part2;
                        part1 = venueText.substring(0, i);
                        part2 = venueText.substring(i).replaceFirst(" ", "\n");
                        venueText= part1+part2;
                    }
                    eventList.add(eventNameTET.getText().toString());
                    dateList.add(dateTET.getText().toString());
                    venueList.add(venueText);
                    notifyDataSetChanged(); // notify when arraylists get modified
                    alert.dismiss();    // dismiss the dialog box
                });
                // The view must be set before show() so the dialog displays these fields.
                alert.setView(details);
                // dismissed without done: the prompt comes back while there is no event
                alert.setOnDismissListener(dialog -> { if (eventList.isEmpty()) addMinEvent.setVisibility(View.VISIBLE); });
                alert.show();
            }
            else{
                Toast.makeText(context, "Max of 4 events already added", Toast.LENGTH_SHORT).show();
            }
        });
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Uses the same layout as the add and edit dialogs. Inflating with the parent and
        // attachToRoot false gives the row the RecyclerView's layout params.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.wedding_fill_details_events_single_item, parent, false);

        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {

//      making the editing restricted for now
        holder.dateTime.setKeyListener(null);
        // Each list is indexed by position, so all three must be at least getItemCount() long.
        holder.dateTime.setText(dateList.get(position));
        holder.venue.setKeyListener(null);
        holder.venue.setText(venueList.get(position));
        holder.eventName.setKeyListener(null);
        holder.eventName.setText(eventList.get(position));
        holder.title.setText("Event "+(position+1));
//      make the delete and edit options visible
        holder.delete.setVisibility(View.VISIBLE);
        holder.edit.setVisibility(View.VISIBLE);
//      setting delete option
        holder.delete.setOnClickListener(view->{
            // the row's position now, not the one it was bound at (a second quick tap finds none)
            int current = holder.getAdapterPosition();
            if (current == RecyclerView.NO_POSITION) return;
//            finally delete each of the input elements from the array list
            eventList.remove(current);
            venueList.remove(current);
            dateList.remove(current);
            if(eventList.size()==0) addMinEvent.setVisibility(View.VISIBLE); // unhiding the add text view which will invite user to add event when he/she deletes all
//          also immediately notify that data has changed
            notifyDataSetChanged();
        });
//      setting edit option
        holder.edit.setOnClickListener(view->{
            View details= LayoutInflater.from(context).inflate(R.layout.wedding_fill_details_events_single_item,null);
            // created instance of an alert
            AlertDialog alert = new AlertDialog.Builder(context).create();
            // find edit text for date,name and venue once

            TextInputEditText eventNameTET = details.findViewById(R.id.wedding_fill_details_event_recycler_view_event_name);
            // Prefilled from the row's shown text, which onBindViewHolder copied from the lists.
            eventNameTET.setText(holder.eventName.getText());
            TextInputEditText dateTET = details.findViewById(R.id.wedding_fill_details_event_recycler_view_date_time);
            // fixing the edit text so that no changes can be made directly and only by datetime picker
            dateTET.setFocusableInTouchMode(false);
            dateTET.setText(holder.dateTime.getText());
            dateTET.setOnClickListener(v -> {
                // Launch Date Picker Dialog
                DatePickerDialog datePickerDialog = new DatePickerDialog(context,
                        (v1, year, monthOfYear, dayOfMonth) -> {
                            // Same ordinal suffix rule as in the add dialog: 11 to 13 always take
                            // "th".
                            String dateSuffix = "th";
                            if (!(dayOfMonth >= 11 && dayOfMonth <= 13)) {
                                switch (dayOfMonth % 10) {
                                    case 1:
                                        dateSuffix = "st";
                                        break;
                                    case 2:
                                        dateSuffix = "nd";
                                        break;
                                    case 3:
                                        dateSuffix = "rd";
                                }
                            }
                            String dateText = dayOfMonth + dateSuffix+" "+MONTHS[monthOfYear] + " " + year+",";
                            // time picker dialog
                            TimePickerDialog timePickerDialog = new TimePickerDialog(context, (timeView, hourOfDay, minute) -> {
                                String timeText;
                                Calendar c = Calendar.getInstance();
                                c.set(Calendar.HOUR_OF_DAY, hourOfDay);
                                c.set(Calendar.MINUTE, minute);
                                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("h:mm a");
                                timeText = " " + simpleDateFormat.format(c.getTime())+" Onwards";
                                dateTET.setText(dateText + timeText);
                            }, hour, minute, false);
                            timePickerDialog.show();
                        }, year, month, day);
                datePickerDialog.show();
            });

            TextInputEditText venueTET = details.findViewById(R.id.wedding_fill_details_event_recycler_view_venue);
            venueTET.setText(holder.venue.getText());   // set the value of edit text venue from its linked text view holder

            TextView title = details.findViewById(R.id.wedding_fill_details_event_recycler_view_title);
            title.setText("Enter Event Details");

            Button done = details.findViewById(R.id.wedding_fill_details_event_recycler_view_done);
            // the done button is needed for completing the editing, so make it visible
            done.setVisibility(View.VISIBLE);
            done.setOnClickListener(view1 -> {
                // just to tackle and nullptr possibility
                if(venueTET.getText()==null) venueTET.setText("");
                // Same 45-character split as when adding, so an edited venue is wrapped the same
                // way.
                String venueText = venueTET.getText().toString();
                if(venueText.length()>45){
                    int i = (venueText.length()/2)+1;
                    String part1, part2;
                    part1 = venueText.substring(0, i);
                    part2 = venueText.substring(i).replaceFirst(" ", "\n");
                    venueText= part1+part2;
                }
                // this is the only difference between adding an events
                // i.e. instead of adding events to arrayList,
                // the old value of index (equal to current view holder) is replaced
                // with the values entered new when editing the event
                eventList.set(position, eventNameTET.getText().toString());
                dateList.set(position, dateTET.getText().toString());
                venueList.set(position, venueText);
                notifyDataSetChanged(); // notify whenever any arraylist change takes place
                alert.dismiss();    // dismiss the editing completely
            });
            alert.setView(details);
            alert.show();
        });
    }

    @Override
    public int getItemCount() {
        // The count follows eventList alone; the other two lists must keep the same length.
        return eventList.size();
    }

    /**
     * The map holds the adapter's own lists, not copies, so later adds, edits and deletes show
     * through it. Keys are "eventList", "dateList" and "venueList".
     */
    public Map<String,ArrayList<String>> getEventData(){
        Map<String,ArrayList<String>> map= new HashMap<>();
        map.put("eventList",eventList);
        map.put("dateList",dateList);
        map.put("venueList",venueList);
        return map;
    }

    /**
     * Caches the row's views once per holder so binding does no lookups.
     */
    class ViewHolder extends RecyclerView.ViewHolder {

        TextView title;
        TextInputEditText eventName,venue,dateTime;
        Button delete,edit;
        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.wedding_fill_details_event_recycler_view_title);
            eventName = itemView.findViewById(R.id.wedding_fill_details_event_recycler_view_event_name);
            venue = itemView.findViewById(R.id.wedding_fill_details_event_recycler_view_venue);
            dateTime = itemView.findViewById(R.id.wedding_fill_details_event_recycler_view_date_time);
            delete = itemView.findViewById(R.id.wedding_fill_details_event_recycler_view_delete);
            edit= itemView.findViewById(R.id.wedding_fill_details_event_recycler_view_edit);
        }
    }
}
