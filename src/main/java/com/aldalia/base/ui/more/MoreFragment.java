/*
 * Builds the Services screen as a sectioned list. In onCreate, boolean resources decide which of
 * three sections are added and which rows each holds; each row names an activity to open and an
 * optional serializable extra. The adapter puts a customer header as section 0 before these, so
 * every adapter section index is one above its index in sections. A background thread loads the
 * customer and posts a list refresh to the main thread. The logout menu item clears the login flag
 * and returns to LoginActivity with a logout message.
 */
package com.aldalia.base.ui.more;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.aldalia.base.R;
import com.aldalia.base.manager.StorageManager;
import com.aldalia.base.manager.model.Customer;
import com.aldalia.base.manager.model.News;
import com.aldalia.base.network.AdvancedNetworkManager;
import com.aldalia.base.ui.BSFragment;
import com.aldalia.base.ui.ListAdapterSections;
import com.aldalia.base.ui.campaigns.CampaignsActivity;
import com.aldalia.base.ui.contact.ContactInfoActivity;
import com.aldalia.base.ui.contact.ContactNewsletterActivity;
import com.aldalia.base.ui.contact.ContactPushActivity;
import com.aldalia.base.ui.events.EventsActivity;
import com.aldalia.base.ui.faq.FAQActivity;
import com.aldalia.base.ui.login.LoginActivity;
import com.aldalia.base.ui.news.NewsActivity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class MoreFragment extends BSFragment {


    /**
     * One tappable entry: onItemClick opens activity and, when extra is non-null, passes it under
     * the key "extra".
     */
    static class SectionRow {
        public final String name;
        public final Class<? extends Activity> activity;
        public final Serializable extra;

        SectionRow(String name, Class<? extends Activity> activity) {
            this(name, activity, null);
        }

        SectionRow(String name, Class<? extends Activity> activity, Serializable extra) {
            this.name = name;
            this.activity = activity;
            this.extra = extra;
        }
    }

    static class Section {
        public final String title;
        public final List<SectionRow> rows;

        Section(String title, List<SectionRow> rows) {
            this.title = title;
            this.rows = rows;
        }
    }


    /**
     * Rebuilt in onCreate; the adapter reads it by index with an offset of one for the header
     * section.
     */
    List<Section> sections = new ArrayList<>();
    private ListAdapter adapter;
    /**
     * Written by the loader thread and read by the adapter on the main thread; stays null if
     * loading fails.
     */
    private volatile Customer customer = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        setTitle("Services");

        Resources res = getResources();

        sections = new ArrayList<>();
        // A section is added whenever its flag is on, even if all of its row flags are off and it
        // ends up with no rows.
        if (getResources().getBoolean(R.bool.more_show_section_news)) {
            List<SectionRow> rows = new ArrayList<>();

            if (res.getBoolean(R.bool.enabled_campaigns)) {
                rows.add(new SectionRow("Händler-Aktionen", CampaignsActivity.class));
            }

            if (res.getBoolean(R.bool.enabled_news)) {
                // News and job offers both open NewsActivity and differ only in the NewsType
                // passed as extra.
                rows.add(new SectionRow("News", NewsActivity.class, News.NewsType.News));
            }

            if (res.getBoolean(R.bool.enabled_events)) {
                rows.add(new SectionRow("Veranstaltungen", EventsActivity.class));
            }

            if (res.getBoolean(R.bool.enabled_job_offers)) {
                rows.add(new SectionRow("Stellenbörse", NewsActivity.class, News.NewsType.JobOffer));
            }

            sections.add(new Section("Neues", rows));
        }

        if (getResources().getBoolean(R.bool.more_show_section_settings)) {
            List<SectionRow> rows = new ArrayList<>();

            if (res.getBoolean(R.bool.more_show_section_settings_push_notifications)) {
                rows.add(new SectionRow("Push-Nachrichten verwalten", ContactPushActivity.class));
            }

            if (res.getBoolean(R.bool.more_show_section_settings_newsletter)) {
                rows.add(new SectionRow("Newsletter verwalten", ContactNewsletterActivity.class));
            }

            sections.add(new Section("Einstellungen", rows));
        }

        if (getResources().getBoolean(R.bool.more_show_section_other)) {
            List<SectionRow> rows = new ArrayList<>();

            if (res.getBoolean(R.bool.more_show_section_other_faq)) {
                rows.add(new SectionRow("FAQ", FAQActivity.class));
            }

            if (res.getBoolean(R.bool.more_show_section_other_about)) {
                rows.add(new SectionRow("Über diese App", ContactInfoActivity.class));
            }

            sections.add(new Section("Weiteres", rows));
        }


        // Loads the customer in the background, then refreshes the list on the main thread so
        // that the header row shows it.
        Thread provideCustomer = new Thread(() -> {
            try {
                customer = StorageManager.getCustomer(getContext(), true);
                // The refresh is posted to the main looper because adapter updates must happen
                // there; adapter may still be null if onCreateView has not run, and a later-built
                // view reads customer anyway.
                new Handler(Looper.getMainLooper()).post(() -> { if (adapter != null) adapter.notifyDataSetChanged(); });
            } catch (AdvancedNetworkManager.ErrorException e) {
                // On failure, the stack trace is printed and the header row keeps its unfilled
                // layout.
                e.printStackTrace();
            }
        });

        provideCustomer.start();
    }


    private class ListAdapter extends ListAdapterSections {
        ListAdapter(Context context) {
            super(context);
        }

        @Override
        protected int getSectionCount() {
            // One extra section for the customer header at index 0.
            return sections.size() + 1;
        }

        @Override
        protected int getRowCountForSection(int section) {
            if (section == 0) {
                return 1;
            }

            // Converts the adapter section index to an index in sections, for example adapter
            // section 2 reads sections.get(1).
            section--;

            return sections.get(section).rows.size();
        }

        @Override
        protected View getViewForRow(View convertView, int section, int sectionRow, int colorIndex) {
            View view;

            if (section == 0) {
                // convertView is ignored and a fresh row is inflated on every call; header text is
                // filled only once customer has loaded.
                view = inflater.inflate(R.layout.more_customer_row, null);
                if (customer != null) {
                    TextView text = view.findViewById(R.id.more_customer_row_text_title);
                    text.setText(customer.vorname + " " + customer.nachname);

                    text = view.findViewById(R.id.more_customer_row_text_desc);
                    text.setText("Kartennummer: " + customer.qrcode);
                }
            }
            else {
                view = inflater.inflate(R.layout.more_row, null);
                TextView text = view.findViewById(R.id.more_row_text_title);
                text.setText(sections.get(section - 1).rows.get(sectionRow).name);
            }

            return view;
        }

        @Override
        protected String getHeaderTitleForSection(int section) {
            if (section == 0) {
                return "";
            }

            return sections.get(section - 1).title;
        }

        @Override
        protected String getFooterTitleForSection(int section) {
            // The version is looked up on each call and stays "?" if the package lookup fails or
            // there is no activity.
            String version = "?";
            try {
                PackageInfo pInfo = getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0);
                version = pInfo.versionName;
            } catch (PackageManager.NameNotFoundException | NullPointerException e) {
            }

            // Only the last section gets the version footer: with three configured sections the
            // count is 4, so section 3 shows it.
            return section == getSectionCount() - 1 ? "Version: " + version : "";
        }

        @Override
        protected void onItemClick(int section, int sectionRow) {
            if (section == 0) {
                // The customer header does not react to taps.
                return;
            }

            Class<? extends Activity> activityClass = sections.get(section - 1).rows.get(sectionRow).activity;

            if (activityClass != null) {
                Intent i = new Intent(getActivity(), activityClass);

                Serializable extra = sections.get(section - 1).rows.get(sectionRow).extra;
                if (extra != null) {
                    i.putExtra("extra", extra);
                }

                startActivity(i);
            }
        }
    }

    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment

        View view = inflater.inflate(R.layout.fragment_more, container, false);

        ListView listView = view.findViewById(R.id.more_listView);

        // The adapter also serves as the item click listener, and both flags are set before it is
        // attached to the list.
        adapter = new ListAdapter(getActivity());
        adapter.useSectionFooters = true;
        adapter.useSectionHeaders = true;
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(adapter);

        return view;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_more, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.action_logout) {
            // Only the local login flag is cleared; LoginActivity opens with ShowLogoutMessage and
            // this activity finishes.
            StorageManager.setLoggedIn(getActivity(), false);

            Intent i = new Intent(getActivity(), LoginActivity.class);
            i.putExtra("ShowLogoutMessage", true);
            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            getActivity().startActivity(i);
            getActivity().finish();

            return true;
        }

        return super.onOptionsItemSelected(item);
    }
}
