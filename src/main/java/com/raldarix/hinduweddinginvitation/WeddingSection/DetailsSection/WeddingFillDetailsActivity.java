/*
 * Collects the groom's and bride's names and families, which side is sending the invitation, a
 * wedding date and a list of events, then turns them into three page strings for
 * WeddingPreviewScreen. onCreate binds the views and the events adapter, and one second later
 * callSharedPreferencesDetails refills the form from the "WeddingFillDetails" preferences if an
 * earlier run stored them. next() checks the input in order (at least one event, required names,
 * date, side) and saves the form through saveSharedPreferences once the date check passes. It then
 * builds the invitation, ceremony and function pages and starts the preview, passing the incoming
 * hashMap and docId through. The fields are shared state: the calendar listener and the restore
 * step write date, month and year, and the two side boxes write radioButton.
 */
package com.raldarix.hinduweddinginvitation.WeddingSection.DetailsSection;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.archit.calendardaterangepicker.customviews.CalendarListener;
import com.archit.calendardaterangepicker.customviews.DateRangeCalendarView;
import com.raldarix.hinduweddinginvitation.R;
import com.raldarix.hinduweddinginvitation.WeddingSection.WeddingPreviewScreen.WeddingPreviewScreen;
import com.facebook.appevents.AppEventsLogger;
import com.google.android.material.textfield.TextInputEditText;
import com.google.gson.Gson;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

/**
 * Holds the form state that the view callbacks, next() and the preferences save and restore all
 * share; every view field is bound in onCreate before any of them runs.
 */
public class WeddingFillDetailsActivity extends AppCompatActivity implements Serializable {
    AppEventsLogger logger;
    /**
     * Indexed by the zero-based Calendar.MONTH value, so 0 gives January and 11 gives December;
     * that same index is what gets saved under "month".
     */
    final String MONTHS[] = {"January", "February", "March", "April", "May",
            "June", "July", "August", "September", "October", "November",
            "December"};
    DateRangeCalendarView dateRangeCalendarView;
    DetailsSectionEventsRecyclerAdapter detailsSectionEventsRecyclerAdapter;
    TextView ladkiWale, ladkeWale;
    LinearLayout ladkeWaleLinearLayout, ladkiWaleLinearLayout;
    /**
     * Received from the starting intent; this activity never reads it, only forwards it to the
     * preview under the same key.
     */
    HashMap<String, String> hashMap;
    /**
     * Holds only the required fields: the first, father and mother names of both sides. Last names
     * and grandparent names are left out, so next() lets them stay empty.
     */
    List<TextInputEditText> editTextList = new ArrayList<>();

    TextInputEditText groomLastName, groomFirstName, groomFatherName, groomMotherName, groomGrandFatherName, groomGrandMotherName,
            brideLastName, brideFirstName, brideFatherName, brideMotherName, brideGrandFatherName, brideGrandMotherName;
    /**
     * 0 marks an unset day or year; radioButton is 0 when no side is chosen, 1 for the groom's
     * side and 2 for the bride's side, matching ladkeLadkiWale.
     */
    int date = 0, year = 0, radioButton = 0;
    Calendar weddingDate;

    int monthNumber;
    String month;
    /**
     * Event names, venues and dates are kept in parallel by index; these list objects are handed
     * to the adapter, so filling them during restore shows up after notifyDataSetChanged.
     */
    ArrayList<String> eventList = new ArrayList<String>();
    ArrayList<String> venueList = new ArrayList<String>();
    ArrayList<String> dateList = new ArrayList<String>();
    String docId;

    @Override
    public void onBackPressed() {
        // Asks first; only the Yes handler calls super.onBackPressed(), so No or dismissing the
        // dialog keeps the activity and its unsaved input.
        new AlertDialog.Builder(WeddingFillDetailsActivity.this)
                .setTitle("Changes will be Lost")
                .setMessage("All your changes will be lost,Do you want to continue")
                .setPositiveButton("Yes", (dialog, which) -> {
                    super.onBackPressed();
                })
                .setNegativeButton("No", null)
                .show();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wedding_fill_details);
        logger = AppEventsLogger.newLogger(this);
        // The adapter and calendar must exist before the delayed restore runs, because it writes
        // into both.
        initializeRadioButton();
        initializeEventSection();
        callCalender();
        findViewById(R.id.wedding_fill_details_back_button).setOnClickListener(v -> onBackPressed());
        findViewById(R.id.wedding_fill_details_next_button).setOnClickListener(v -> next());

        // Bride before groom, so editTextList, and therefore validation, checks the bride's first,
        // father and mother names before the groom's.
        initializeBrideSection();
        initializeGroomSection();

        Intent i = getIntent();
        docId = i.getStringExtra("docId");


        // Unchecked cast of the serialized extra; it is null if the caller sent none, and it is
        // forwarded as is.
        hashMap = (HashMap<String, String>) i.getSerializableExtra("hashMap");
        // Runs the restore one second later on the main thread, when all views and the adapter are
        // already bound, so it can set texts and notify the adapter.
        new Handler().postDelayed(this::callSharedPreferencesDetails, 1000);
    }


    private void initializeGroomSection() {
        groomFirstName = findViewById(R.id.wedding_fill_details_groom_first_name);
        groomLastName = findViewById(R.id.wedding_fill_details_groom_last_name);
        groomFatherName = findViewById(R.id.wedding_fill_details_groom_father_name);
        groomMotherName = findViewById(R.id.wedding_fill_details_groom_mother_name);
        groomGrandFatherName = findViewById(R.id.wedding_fill_details_groom_grandfather_name);
        groomGrandMotherName = findViewById(R.id.wedding_fill_details_groom_grandmother_name);

        editTextList.addAll(Arrays.asList(groomFirstName, groomFatherName, groomMotherName));

    }

    private void initializeBrideSection() {
        brideFirstName = findViewById(R.id.wedding_fill_details_bride_first_name);
        brideLastName = findViewById(R.id.wedding_fill_details_bride_last_name);
        brideFatherName = findViewById(R.id.wedding_fill_details_bride_father_name);
        brideMotherName = findViewById(R.id.wedding_fill_details_bride_mother_name);
        brideGrandFatherName = findViewById(R.id.wedding_fill_details_bride_grandfather_name);
        brideGrandMotherName = findViewById(R.id.wedding_fill_details_bride_grandmother_name);

        editTextList.addAll(Arrays.asList(brideFirstName, brideFatherName, brideMotherName));
    }

    private void initializeEventSection() {

        TextView addMinText = findViewById(R.id.wedding_fill_details_event_add_min_text);
        TextView eventTextView = findViewById(R.id.wedding_fill_details_event_text_view);
        RecyclerView recyclerView = findViewById(R.id.wedding_fill_details_event_recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        // The adapter receives the field lists and the two text views; events are edited inside
        // it, and next() reads the result back through getEventData().
        detailsSectionEventsRecyclerAdapter = new DetailsSectionEventsRecyclerAdapter(eventTextView, this, addMinText, eventList, dateList, venueList);
        recyclerView.setAdapter(detailsSectionEventsRecyclerAdapter);
    }

    private void initializeRadioButton() {
        ladkeWaleLinearLayout = findViewById(R.id.wedding_fill_details_ladke_wale_linear_layout);
        ladkiWaleLinearLayout = findViewById(R.id.wedding_fill_details_ladki_wale_linear_layout);
        ladkiWale = findViewById(R.id.wedding_fill_details_ladki_wale_text_view);
        ladkeWale = findViewById(R.id.wedding_fill_details_ladke_wale_text_view);
        // Tapping a box picks its side: 1 for ladke wale, 2 for ladki wale.
        ladkeWaleLinearLayout.setOnClickListener(v -> ladkeLadkiWale(1));
        ladkiWaleLinearLayout.setOnClickListener(v -> ladkeLadkiWale(2));
    }

    /**
     * Styles the two boxes as a pair of radio buttons and records the choice in radioButton. Any
     * value other than 1 or 2, such as the -1 restore default, changes neither the look nor
     * radioButton.
     */
    private void ladkeLadkiWale(int value) {
        if (value == 1) {
            ladkeWaleLinearLayout.setBackgroundResource(R.drawable.ladke_wale_image_background_red);
            ladkiWaleLinearLayout.setBackgroundResource(R.drawable.ladki_wale_image_background);
            ladkeWaleLinearLayout.setAlpha(1.0f);
            radioButton = 1;
            ladkiWaleLinearLayout.setAlpha(0.8f);
            ladkeWale.setTextColor(getResources().getColor(R.color.white));
            ladkiWale.setTextColor(getResources().getColor(R.color.filter_label_normal));
        } else if (value == 2) {
            ladkeWaleLinearLayout.setBackgroundResource(R.drawable.ladke_wale_image_background);
            ladkiWaleLinearLayout.setBackgroundResource(R.drawable.ladki_wale_image_background_red);
            ladkiWaleLinearLayout.setAlpha(1.0f);
            radioButton = 2;
            ladkeWaleLinearLayout.setAlpha(0.8f);
            ladkeWale.setTextColor(getResources().getColor(R.color.filter_label_normal));
            ladkiWale.setTextColor(getResources().getColor(R.color.white));
        }
    }

    private void callCalender() {
        dateRangeCalendarView = findViewById(R.id.wedding_fill_details_calender);
        Calendar currentCalender = Calendar.getInstance();
        //Set Current Month date
        dateRangeCalendarView.setCurrentMonth(currentCalender);

        //Set Next 10 month to selectable date range.
        Calendar nextYearCalendar = (Calendar) currentCalender.clone();
        // Days can be picked up to ten months ahead; a form opened in March allows days into
        // January. A restored day that has dropped out of this window is handled by the try block
        // in the restore step.
        nextYearCalendar.add(Calendar.MONTH, 10);
        dateRangeCalendarView.setSelectableDateRange(currentCalender, nextYearCalendar);
        dateRangeCalendarView.setCalendarListener(new CalendarListener() {

            // A first tap alone records nothing; the date fields change only when the range
            // callback fires.
            @Override
            public void onFirstDateSelected(Calendar startDate) {

            }

            @Override
            public void onDateRangeSelected(Calendar startDate, Calendar endDate) {
                // Only the start of the range is kept and endDate is ignored, so a multi-day range
                // still means one wedding day.
                weddingDate = startDate;
                // MONTH is zero-based: 2 becomes month "March", while monthNumber keeps 2 for
                // saving.
                monthNumber = startDate.get(Calendar.MONTH);
                month = MONTHS[monthNumber];
                date = startDate.get(Calendar.DAY_OF_MONTH);
                year = startDate.get(Calendar.YEAR);
            }
        });
    }

    /**
     * Checks the form and starts the preview only when every check passes; each failed check
     * except the date check shows a Toast and returns.
     */
    private void next() {

        Map<String, ArrayList<String>> eventData = detailsSectionEventsRecyclerAdapter.getEventData();

        // An empty adapter stops here, before any name is checked.
        if (detailsSectionEventsRecyclerAdapter.getItemCount() < 1) {
            Toast.makeText(this, "add atleast 1 event", Toast.LENGTH_SHORT).show();
            return;
        }

        // The two sizes are joined with no separator, so 3 map entries and 2 items log "32".
        Log.i("orin map event", eventData.size() + "" + detailsSectionEventsRecyclerAdapter.getItemCount());

        // Stops at the first blank required field (whitespace-only counts as blank), focuses it
        // and names it by its hint, so each tap reports one field.
        for (int i = 0; i < editTextList.size(); i++) {

            TextInputEditText editText = editTextList.get(i);
            String value = editText.getText().toString().trim();

            Log.i("orin", value + " " + i);

            if (TextUtils.isEmpty(value)) {
                editText.requestFocus();
                editText.setError("please fill this detail");
                Toast.makeText(this, "Please fill the Details of " + editText.getHint(), Toast.LENGTH_SHORT).show();
                return;
            }
        }
        // The fields are repointed to the adapter's lists, so saveSharedPreferences stores what
        // the adapter currently holds.
        eventList = eventData.get("eventList");
        venueList = eventData.get("venueList");
        dateList = eventData.get("dateList");

        // An anonymous HashMap subclass filled in its initializer; the suppression covers its
        // missing serialVersionUID. A null last-name text becomes "", so the later concatenations
        // never print "null".
        @SuppressWarnings("serial") HashMap<String, String> groomBrideDetails = new HashMap<String, String>() {
            {
                put("groomFirstName", groomFirstName.getText().toString());
                if (groomLastName.getText() != null) {
                    put("groomLastName", groomLastName.getText().toString());
                } else {
                    put("groomLastName", "");
                }
                put("brideFirstName", brideFirstName.getText().toString());
                if (brideLastName.getText() != null) {
                    put("brideLastName", brideLastName.getText().toString());
                } else {
                    put("brideLastName", "");
                }

            }
        };

        String groomGrandParents = "";
        String brideGrandParents = "";

        // Grandparent line: grandfather A alone gives "Grandson of \nA", grandmother B alone gives
        // "Grandson of \nB", both give "Grandson of \nA & B", and neither leaves it empty.
        if (!groomGrandFatherName.getText().toString().trim().equals("")) {
            groomGrandParents = "Grandson of \n" + groomGrandFatherName.getText();

        }
        if (!groomGrandMotherName.getText().toString().trim().equals("")) {
            if (groomGrandParents.equals("")) {
                groomGrandParents = "Grandson of \n" + groomGrandMotherName.getText();
            } else {
                groomGrandParents = groomGrandParents + " & " + groomGrandMotherName.getText();
            }
        }
        // The date counts as missing until the range callback or a restore fills day, month and
        // year. This branch only warns and then reaches the end of the method without a return.
        if (date == 0 || month == null || year == 0) {
            Toast.makeText(this, "Please fill the Date", Toast.LENGTH_SHORT).show();
        } else {
            // Father F, mother M and no grandparents give "Son of \nF & M\n", which ends in a line
            // break.
            String groomParents = "Son of \n" + groomFatherName.getText() + " & " + groomMotherName.getText() + "\n" + groomGrandParents;
            // The save runs before the side and event checks below, so a form that then fails them
            // is still stored for the next launch.
            saveSharedPreferences();

            // Stays true unless the chosen side's grandparent line is empty; only that side is
            // checked.
            boolean grandParentsPresent = true;
            if (!brideGrandFatherName.getText().toString().trim().equals("")) {
                brideGrandParents = "Granddaughter of \n" + brideGrandFatherName.getText();
            }
            if (!brideGrandMotherName.getText().toString().trim().equals("")) {
                if (brideGrandParents.equals("")) {
                    brideGrandParents = "Granddaughter of \n" + brideGrandMotherName.getText();
                } else {
                    brideGrandParents = brideGrandParents + " & " + brideGrandMotherName.getText();
                }
            }

            String brideParents = "Daughter of \n" + brideFatherName.getText() + " & " + brideMotherName.getText() + "\n" + brideGrandParents;

            // Shadows the int field: day 5 and month March give "5 March, " followed by the year.
            String date = this.date + " " + month + ", " + year;

            ArrayList<String[]> arrayList = new ArrayList<>();
            // A second event guard, this time on the map from the adapter rather than its item
            // count.
            if (eventData.size() == 0) {
                Toast.makeText(this, "Please fill minimum one event", Toast.LENGTH_SHORT).show();
                return;
            }
            if (radioButton == 0) {
                Toast.makeText(this, "Please fill Ladke wale or Ladki wale", Toast.LENGTH_SHORT).show();
                return;
                // For Ladke Wale
            } else if (radioButton == 1) {
                // Groom's side: page one reads title, groom, "weds", bride, date; page two names
                // the groom and his family first and closes with "our Son".
                String invitationArray[] = {"Wedding Invitation", groomBrideDetails.get("groomFirstName"), "weds", groomBrideDetails.get("brideFirstName"), date};
                String ceremonyArray[] = {"Wedding Ceremony", groomBrideDetails.get("groomFirstName") + " " + groomBrideDetails.get("groomLastName"),
                        groomParents, "with", groomBrideDetails.get("brideFirstName") + " " + groomBrideDetails.get("brideLastName"), brideParents,
                        "We request the honour of your presence and \n blessings on the auspicious occasion of \n the wedding ceremony of our Son."};

                arrayList.add(invitationArray);
                arrayList.add(ceremonyArray);
                String eventFunctionArray[] = new String[]{};

                ArrayList<String> eventList = eventData.get("eventList");
                ArrayList<String> dateList = eventData.get("dateList");
                ArrayList<String> venueList = eventData.get("venueList");

                if (groomGrandParents.equals("")) {
                    grandParentsPresent = false;
                }

                // Page three has ten slots: a title, four pairs of name and date-plus-venue, and a
                // closing line. One event fills the second pair, two fill the second and third,
                // three fill the first three, and four fill all of them. Two events give title,
                // "", "", e0, d0\nv0, e1, d1\nv1, "", "", closing. Any other count leaves the
                // array empty.
                switch (eventList.size()) {
                    case 0:
                        break;
                    case 1:
                        eventFunctionArray = new String[]{"Wedding Function", "", "", eventList.get(0), dateList.get(0) + "\n" + venueList.get(0), "", "", "", "", "Your Presence is Awaited"};
                        break;
                    case 2:
                        eventFunctionArray = new String[]{"Wedding Function", "", "", eventList.get(0), dateList.get(0) + "\n" + venueList.get(0)
                                , eventList.get(1), dateList.get(1) + "\n" + venueList.get(1), "", "", "Your Presence is Awaited"};
                        break;
                    case 3:
                        eventFunctionArray = new String[]{"Wedding Function", eventList.get(0), dateList.get(0) + "\n" + venueList.get(0)
                                , eventList.get(1), dateList.get(1) + "\n" + venueList.get(1), eventList.get(2), dateList.get(2) + "\n" + venueList.get(2), "", "", "Your Presence is Awaited"};
                        break;
                    case 4:
                        eventFunctionArray = new String[]{"Wedding Function", eventList.get(0), dateList.get(0) + "\n" + venueList.get(0)
                                , eventList.get(1), dateList.get(1) + "\n" + venueList.get(1), eventList.get(2), dateList.get(2) + "\n" + venueList.get(2),
                                eventList.get(3), dateList.get(3) + "\n" + venueList.get(3), "Your Presence is Awaited"};
                        break;

                }

                // Added in every case, so the list always has the three pages that are read below.
                arrayList.add(eventFunctionArray);
// For Ladki Wale
            } else if (radioButton == 2) {

                // Bride's side mirrors the groom's branch: the bride is named first on both pages,
                // her family comes before the groom's, and the closing says "our Daughter".
                String invitationArray[] = {"Wedding Invitation", groomBrideDetails.get("brideFirstName"), "weds", groomBrideDetails.get("groomFirstName"), date};
                String ceremonyArray[] = {"Wedding Ceremony", groomBrideDetails.get("brideFirstName") + " " + groomBrideDetails.get("brideLastName"),
                        brideParents, "with", groomBrideDetails.get("groomFirstName") + " " + groomBrideDetails.get("groomLastName"), groomParents,
                        "We request the honour of your presence and \n blessings on the auspicious occasion of \n the wedding ceremony of our Daughter."};


                arrayList.add(invitationArray);
                arrayList.add(ceremonyArray);
                String eventFunctionArray[] = new String[]{};

                ArrayList<String> eventList = eventData.get("eventList");
                ArrayList<String> dateList = eventData.get("dateList");
                ArrayList<String> venueList = eventData.get("venueList");

                if (brideGrandParents.equals("")) {
                    grandParentsPresent = false;
                }

                // Same ten-slot layout as in the groom's branch.
                switch (eventList.size()) {
                    case 0:
                        break;
                    case 1:
                        eventFunctionArray = new String[]{"Wedding Function", "", "", eventList.get(0), dateList.get(0) + "\n" + venueList.get(0), "", "", "", "", "Your Presence is Awaited"};
                        break;
                    case 2:
                        eventFunctionArray = new String[]{"Wedding Function", "", "", eventList.get(0), dateList.get(0) + "\n" + venueList.get(0)
                                , eventList.get(1), dateList.get(1) + "\n" + venueList.get(1), "", "", "Your Presence is Awaited"};
                        break;
                    case 3:
                        eventFunctionArray = new String[]{"Wedding Function", eventList.get(0), dateList.get(0) + "\n" + venueList.get(0)
                                , eventList.get(1), dateList.get(1) + "\n" + venueList.get(1), eventList.get(2), dateList.get(2) + "\n" + venueList.get(2), "", "", "Your Presence is Awaited"};
                        break;
                    case 4:
                        eventFunctionArray = new String[]{"Wedding Function", eventList.get(0), dateList.get(0) + "\n" + venueList.get(0)
                                , eventList.get(1), dateList.get(1) + "\n" + venueList.get(1), eventList.get(2), dateList.get(2) + "\n" + venueList.get(2),
                                eventList.get(3), dateList.get(3) + "\n" + venueList.get(3), "Your Presence is Awaited"};
                        break;

                }

                arrayList.add(eventFunctionArray);
            }

            // '=' separates the texts of a page: a typed one is kept as a full-width sign
            for (String[] page : arrayList) for (int k = 0; k < page.length; k++) page[k] = page[k].replace("=", "＝");
            // Each page becomes one string with '=' between its texts, so page one reads "Wedding
            // Invitation=A=weds=B=" followed by the date. Indexes 0 to 2 exist because both side
            // branches add three pages.
            ArrayList<String> input = new ArrayList<>(Arrays.asList(String.join("=", arrayList.get(0)), String.join("=", arrayList.get(1)), String.join("=", arrayList.get(2))));

            // Intent will shift to Wedding Preview Screen Activity
            Intent intent = new Intent(this, WeddingPreviewScreen.class);
            // hashMap and docId pass through unchanged; grandParentsDataPresent tells the preview
            // whether the chosen side has a grandparent line.
            intent.putExtra("hashMap", hashMap);
            intent.putExtra("docId", docId);
            intent.putExtra("arrayListText", input);
            intent.putExtra("grandParentsDataPresent", grandParentsPresent);
            startActivity(intent);

        }

    }

    /**
     * Writes every form field to the "WeddingFillDetails" file; valueStored marks that a save
     * happened, and callSharedPreferencesDetails reads the same keys back. The month is stored as
     * its zero-based index and the three lists as Gson JSON arrays.
     */
    private void saveSharedPreferences() {
        SharedPreferences sp = getSharedPreferences("WeddingFillDetails", Context.MODE_PRIVATE);
        SharedPreferences.Editor spEditor = sp.edit();
        spEditor.putBoolean("valueStored", true);

        // requireNonNull throws NullPointerException if a field's getText() returns null, which
        // ends both this save and the next() call.
        spEditor.putString("groomFatherName", Objects.requireNonNull(groomFatherName.getText()).toString());
        spEditor.putString("groomMotherName", Objects.requireNonNull(groomMotherName.getText()).toString());
        spEditor.putString("groomLastName", Objects.requireNonNull(groomLastName.getText()).toString());
        spEditor.putString("groomFirstName", Objects.requireNonNull(groomFirstName.getText()).toString());
        spEditor.putString("groomGrandFatherName", Objects.requireNonNull(groomGrandFatherName.getText()).toString());
        spEditor.putString("groomGrandMotherName", Objects.requireNonNull(groomGrandMotherName.getText()).toString());

        spEditor.putString("brideFatherName", Objects.requireNonNull(brideFatherName.getText()).toString());
        spEditor.putString("brideMotherName", Objects.requireNonNull(brideMotherName.getText()).toString());
        spEditor.putString("brideLastName", Objects.requireNonNull(brideLastName.getText()).toString());
        spEditor.putString("brideFirstName", Objects.requireNonNull(brideFirstName.getText()).toString());
        spEditor.putString("brideGrandFatherName", Objects.requireNonNull(brideGrandFatherName.getText()).toString());
        spEditor.putString("brideGrandMotherName", Objects.requireNonNull(brideGrandMotherName.getText()).toString());


        spEditor.putInt("radioButton", radioButton);

        String eventListArray = new Gson().toJson(eventList);
        spEditor.putString("eventList", eventListArray);

        String dateListArray = new Gson().toJson(dateList);
        spEditor.putString("dateList", dateListArray);

        String venueListArray = new Gson().toJson(venueList);
        spEditor.putString("venueList", venueListArray);

        spEditor.putInt("date", date);
        spEditor.putInt("year", year);
        spEditor.putInt("month", monthNumber);

        // apply() queues the write and commit() writes at once; both store the same edits.
        spEditor.apply();
        spEditor.commit();
    }

    /**
     * Refills the form only after a save has set valueStored; otherwise nothing changes and the
     * form starts blank.
     */
    private void callSharedPreferencesDetails() {
        SharedPreferences sp = getSharedPreferences("WeddingFillDetails", Context.MODE_PRIVATE);
        boolean valueStored = sp.getBoolean("valueStored", false);

        if (valueStored) {
            groomFatherName.setText(sp.getString("groomFatherName", ""));

            groomMotherName.setText(sp.getString("groomMotherName", ""));

            groomLastName.setText(sp.getString("groomLastName", ""));

            groomFirstName.setText(sp.getString("groomFirstName", ""));

            groomGrandFatherName.setText(sp.getString("groomGrandFatherName", ""));

            groomGrandMotherName.setText(sp.getString("groomGrandMotherName", ""));

            brideFatherName.setText(sp.getString("brideFatherName", ""));

            brideMotherName.setText(sp.getString("brideMotherName", ""));

            brideLastName.setText(sp.getString("brideLastName", ""));

            brideFirstName.setText(sp.getString("brideFirstName", ""));

            brideGrandFatherName.setText(sp.getString("brideGrandFatherName", ""));

            brideGrandMotherName.setText(sp.getString("brideGrandMotherName", ""));

            // A saved 0 or the -1 default matches no side, so ladkeLadkiWale then leaves both
            // boxes unstyled.
            ladkeLadkiWale(sp.getInt("radioButton", -1));

            date = sp.getInt("date", 0);

            monthNumber = sp.getInt("month", 0);
            // The saved index goes back through MONTHS, so 2 yields "March" again.
            month = MONTHS[monthNumber];

            year = sp.getInt("year", 0);

            // Starts from the current moment and overwrites day, month and year; the time-of-day
            // fields keep the current time.
            Calendar calenderSelectedDate = Calendar.getInstance();
            calenderSelectedDate.set(Calendar.DAY_OF_MONTH, date);
            calenderSelectedDate.set(Calendar.MONTH, monthNumber);
            calenderSelectedDate.set(Calendar.YEAR, year);

            try {
                // Restores the selection as a one-day range on the saved day.
                dateRangeCalendarView.setSelectedDateRange(calenderSelectedDate, calenderSelectedDate);

            } catch (Exception e) {
                Log.i("exception", "Exception");
                date = 0; // the saved day can no longer be picked: ask for the date again
            }

            String eventListStorage = sp.getString("eventList", null);
            // Each list is decoded from its JSON array and appended to the list its field holds.
            // At startup those are the lists handed to the adapter, so notifyDataSetChanged then
            // shows the saved events.
            String[] eventListLoad = new Gson().fromJson(eventListStorage, String[].class);
            eventList.addAll(Arrays.asList(eventListLoad));

            String dateListStorage = sp.getString("dateList", null);
            String[] dateListLoad = new Gson().fromJson(dateListStorage, String[].class);
            dateList.addAll(Arrays.asList(dateListLoad));

            String venueListStorage = sp.getString("venueList", null);
            String[] venueListLoad = new Gson().fromJson(venueListStorage, String[].class);
            venueList.addAll(Arrays.asList(venueListLoad));

            detailsSectionEventsRecyclerAdapter.notifyDataSetChanged();

        }

    }

}
