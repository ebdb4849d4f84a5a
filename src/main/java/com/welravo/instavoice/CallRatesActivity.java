/*
 * Shows a searchable, indexed list of countries with their outgoing call rates, and when started
 * with a "from" extra it returns the tapped country's name and code as its result. setupViews
 * takes the country list from CountryRepository and fills each bean's range from the
 * CallDebitPlans table through updateRangeValues. It also sets up the toolbar and a layout
 * listener that shows or hides the fast scroller as the keyboard comes and goes. onResume builds
 * the adapter over allCountries, and onCreateOptionsMenu wires the SearchView, whose text changes
 * run filterCountries. When the table holds no rates, a service is started, and event 176 later
 * reruns updateRangeValues and refreshes the adapter.
 */
package com.welravo.instavoice;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;

import com.welravo.instavoice.adapter.CountryRatesAdapter;
import com.welravo.instavoice.appcore.Engine;
import com.welravo.instavoice.beans.CountryBean;
import com.welravo.instavoice.beans.IndexableListView;
import com.welravo.instavoice.service.VoipDebitPolicyService;
import com.welravo.instavoice.utility.Common;
import com.welravo.instavoice.utility.CountryRepository;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class CallRatesActivity extends BaseActivity {

    /**
     * When true, back behaves normally; otherwise back goes to openHome. Read from the
     * "finish_and_close" extra in setupViews.
     */
    private boolean finishAndClose = false;
    /**
     * Matches for the current query; the same list is cleared and refilled on each filter pass.
     */
    ArrayList<CountryBean> filteredCountries;
    /**
     * The first 6 repository countries if logged in, else the first 5; they are removed from
     * search matches.
     */
    ArrayList<CountryBean> suggestedCountries;
    SearchView searchView;
    /**
     * Full country list whose beans receive their range values in updateRangeValues and on event
     * 176.
     */
    private ArrayList<CountryBean> allCountries;
    Toolbar ratesToolbar;
    IndexableListView countryList;
    CountryRatesAdapter countryAdapter;
    /**
     * Static, so it is visible beyond this instance; setupViews sets it.
     */
    public static boolean separatorNeeded;
    /**
     * Which screen of the rate flow this is; set by initData.
     */
    private int loadActivityNumber = 0;
    View countryAlertDialog;
    private LinearLayout callRateInfo = null;
    ImageView searchCloseButton;

    /**
     * Looks up the views used elsewhere, so it must run after setContentView. On Lollipop and
     * newer the gradient shadow view is hidden.
     */
    private void bindViews() {
        countryAlertDialog = findViewById(R.id.country_alert_dialog);
        countryList = findViewById(R.id.countrylist);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            findViewById(R.id.gradientShadow).setVisibility(View.GONE);
        }
    }

    /**
     * Recolors the search field's hint and text; called when the search item expands and the
     * action bar turns white.
     */
    private void styleSearchView() {
        EditText searchEditText = searchView.findViewById(R.id.search_src_text);
        searchEditText.setHintTextColor(androidx.core.content.ContextCompat.getColor(this, R.color.black_38));
        searchEditText.setTextColor(androidx.core.content.ContextCompat.getColor(this, R.color.black));
    }

    /**
     * Lowercases the query and strips its spaces, does the same to each name, and keeps prefix
     * matches. For example, "United K" becomes "unitedk" and matches "United Kingdom" as
     * "unitedkingdom". An empty query shows the full list, and no match hides the list.
     */
    private void filterCountries(){
        String query = searchView.getQuery().toString().toLowerCase().replaceAll(" ", "");
        filteredCountries.clear();
        if(!TextUtils.isEmpty(query)) {
            for (int i = 0; i < allCountries.size(); i++) {
                if (allCountries.get(i).getCountryName().toLowerCase().replaceAll(" ", "").startsWith(query)) {
                    filteredCountries.add(allCountries.get(i));
                }
            }
            if (filteredCountries.size() > 0) {
                Log.d("list countries", "Countries list Size = " + filteredCountries.size());
                countryList.setVisibility(View.VISIBLE);
                // The size check happens before this removal, so if every match is a suggested
                // country the list stays visible with an empty adapter.
                filteredCountries.removeAll(suggestedCountries);
                countryAdapter.setCountries(filteredCountries);
                countryAdapter.notifyDataSetChanged();
            } else {
                countryList.setVisibility(View.GONE);
            }
        }else{
            countryList.setVisibility(View.VISIBLE);
            countryAdapter.setCountries(allCountries);
            countryAdapter.notifyDataSetChanged();
        }
    }

    public int getStatusBarHeight() {
        int statusBarHeight = 0;
        // Looks up the platform dimension by name; if it is not found, the id is 0 and the height
        // stays 0.
        int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            statusBarHeight = getResources().getDimensionPixelSize(resourceId);
        }
        return statusBarHeight;
    }

    @Override
    public void onBackPressed() {
        if (finishAndClose) {
            super.onBackPressed();
        } else {
            openHome();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.search_menu, menu);

        // The SearchView is the search item's action view; its close button is cached for the
        // query listener and the layout listener.
        final MenuItem searchMenuItem = menu.findItem(R.id.action_search);
        searchView = (SearchView) searchMenuItem.getActionView();
        searchCloseButton = searchView.findViewById(R.id.search_close_btn);
        searchView.setOnQueryTextListener(new androidx.appcompat.widget.SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextChange(String newText) {
                // The close button is shown only while there is query text.
                if (newText.isEmpty()) {
                    searchCloseButton.setVisibility(View.GONE);
                } else {
                    searchCloseButton.setVisibility(View.VISIBLE);
                }
                filterCountries();
                return false;
            }

            @Override
            public boolean onQueryTextSubmit(String query) {
                return false;
            }
        });

            // Expanding the search switches the action bar to white and restyles the field and
            // close icon; collapsing puts back a fixed color.
            searchMenuItem.setOnActionExpandListener(
                    new MenuItem.OnActionExpandListener() {
                        @Override
                        public boolean onMenuItemActionCollapse(MenuItem item) {
                            if (getSupportActionBar() != null) {
                                getSupportActionBar().setBackgroundDrawable(new ColorDrawable(0xFFDA4336));
                            }
                            return true;
                        }

                        @Override
                        public boolean onMenuItemActionExpand(MenuItem item) {
                            if (getSupportActionBar() != null) {
                                getSupportActionBar().setBackgroundDrawable(new ColorDrawable(0xffffffff));
                                styleSearchView();
                                ImageView closeIcon = searchView.findViewById(R.id.search_close_btn);
                                Drawable drawable = androidx.core.content.ContextCompat.getDrawable(CallRatesActivity.this, R.drawable.ic_close);
                                closeIcon.setImageDrawable(drawable);
                            }

                            return true;
                        }
                    });

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The close button shows the index scroller and opening search hides it; both cases
            // still fall through to the superclass.
            case android.R.id.closeButton:
                countryList.showScroller();
                break;
            case android.R.id.home:
                onBackPressed();
                return true;
            case R.id.action_search:
                countryList.hideScroller();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        super.onResume();
        Resources res = getResources();
        // The adapter is rebuilt over the full list on every resume, and the filter is then
        // reapplied if the menu already exists, so a typed query still holds.
        countryAdapter = new CountryRatesAdapter(this, res, allCountries);
        countryList.setFastScrollEnabled(true);
        countryList.setAdapter(countryAdapter);
        countryList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> listView, View view,
                                    int position, long id) {
                Intent intent = getIntent();
                // A selection is returned only when the activity was started with a "from" extra;
                // otherwise taps do nothing.
                if (intent.hasExtra("from")) {
                    CountryBean countryBean = ((CountryBean) listView.getAdapter().getItem(position));
                    /*Check for country support*/
                    if (countryBean.getRange() == null) {
                        Toast.makeText(WelravoApp.getAppContext(), "Country Not Supported", Toast.LENGTH_SHORT).show();
                    } else if (countryBean.getRange() != null && countryBean.getRange().equalsIgnoreCase(WelravoApp.getAppContext().getString(R.string.not_support))) {
                        Toast.makeText(WelravoApp.getAppContext(), "Country Not Supported", Toast.LENGTH_SHORT).show();
                    } else {
                        // The result intent is the launching intent, with the country name and
                        // code added as extras.
                        intent.putExtra("COUNTRY_NAME", countryBean.getCountryName());
                        intent.putExtra("COUNTRY_CODE", countryBean.getCountryCode());
                        setResult(Activity.RESULT_OK, intent);
                        finish();
                    }
                }
            }
        });

        if (searchView!=null) {
            filterCountries();
        }

    }

    @Override
    protected void setupViews(Bundle savedInstanceState) {
        // Order matters: the layout must exist before the views are looked up, and setupToolbar
        // must install the action bar before getSupportActionBar is used.
        setContentView(R.layout.activity_select_country);

        callRateInfo = findViewById(R.id.call_rate_info);
        callRateInfo.setVisibility(View.VISIBLE);
        Intent intent = getIntent();
        separatorNeeded = intent.getBooleanExtra("isSeparatorNeeded", false);
        separatorNeeded = true;
        if (intent != null) {
            finishAndClose = intent.getBooleanExtra("finish_and_close", false);
        }
        suggestedCountries = CountryRepository.getInstance()
                        .getCountryBeans();
        // subList needs the repository list to hold at least 6 or 5 entries; fewer throws
        // IndexOutOfBoundsException.
        if(Engine.getInstance().isLoggedIn()) {
            suggestedCountries = new ArrayList<>(suggestedCountries.subList(0, 6));
        } else {
            suggestedCountries = new ArrayList<>(suggestedCountries.subList(0, 5));
        }
        intent.getStringExtra("CNTRY_ISD_CODE");
        allCountries = CountryRepository.getInstance()
                .getCountryBeans();
        updateRangeValues(allCountries);
        filteredCountries = new ArrayList<CountryBean>();
        ratesToolbar = setupToolbar(false, true, true, true, getString(R.string.out_call_rates));
        bindViews();
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Runs on every layout pass of the window, so it also reacts to the keyboard opening and
        // closing.
        countryAlertDialog.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

            @Override
            public void onGlobalLayout() {
                // Root height minus view height approximates the keyboard height;
                // 200dp is the threshold for treating the keyboard as hidden.
                if(searchView != null && searchView.getQuery().toString().length() <= 0 && searchCloseButton.getVisibility() == View.VISIBLE){
                    searchCloseButton.setVisibility(View.GONE);
                }
                // The scroller is shown only when the keyboard counts as hidden and the query is
                // empty.
                if ((countryAlertDialog.getRootView().getHeight() - countryAlertDialog.getHeight()) <= Common.dpToPx(CallRatesActivity.this, 200.0F)) {
                    if(searchView != null && searchView.getQuery().toString().length() <= 0)
                    countryList.showScroller();
                } else {
                    countryList.hideScroller();
                }
            }

        });

    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        // Sets only the screen number; all other state is built in setupViews.
        loadActivityNumber = 30;
    }

    @Override
    public void handleEvent(Message msg) {
        super.handleEvent(msg);
        switch (msg.what) {

            // The rates arrived: clear the progress shown by updateRangeValues, reload the ranges
            // and redraw the list if the adapter exists.
            case 176:
                dismissProgress();
                updateRangeValues(allCountries);
                if (countryAdapter != null)
                countryAdapter.notifyDataSetChanged();
                break;

            default:
                break;

        }
    }

    @Override
    protected void refreshScreen() {

    }

    /**
     * Builds a quoted, comma-separated ISO list for an IN clause. For ISOs IN and US the loop
     * yields "IN","US"," and cutting the last two characters leaves "IN","US". With an empty list
     * the string has length 1, so substring throws.
     */
    private void updateRangeValues(ArrayList<CountryBean> allcontacts) {
        String countryCode = "\"";
        for (CountryBean bean : allcontacts) {
            countryCode +=  bean.getCountrySimISO() + "\",\"";
        }

        Log.d("updateRangeValue", "updateRangeValue 1 : " + countryCode);
        countryCode = countryCode.substring(0, countryCode.length() - 2);
        Log.d("updateRangeValue", "updateRangeValue : " + countryCode);
        String query = "select DISTINCT COUNTRY_ISO_2,RANGE from CallDebitPlans where COUNTRY_ISO_2 IN (" + countryCode + ") ;";
        if (Engine.loggingEnabled) Log.d("CallRatesActivity" , "updateRangeValue : "+ query);
        Map<String , String > map = new HashMap<>();

        Cursor cursor = null;
        try {
            cursor = Engine.getInstance().getDatabaseManager().rawQuery(query, null);
            // Each row maps ISO to range; DISTINCT works on the pair, so an ISO with several
            // ranges keeps the last row read.
            if (cursor != null && cursor.getCount() > 0) {
                 cursor.moveToFirst();
                for(; ;) {
                    String rating =  cursor. getString(cursor.getColumnIndex("RANGE"));
                    String iso =   cursor.getString(cursor.getColumnIndex("COUNTRY_ISO_2"));
                    Log.d("updateRangeValue", "updateRangeValue : " + rating + "   " + iso);
                    map.put(iso, rating);
                    if (!cursor.moveToNext()) {
                        break;
                    }
                }
            }else {
                // No rows means no rates are stored: show progress and fetch them through onReady.
                showProgress("Loading Call Rates...");
                onReady();
            }
         }  catch (Exception e) {
            e.printStackTrace();
        }
        finally {
            if (cursor != null) {
                cursor.close();
            }
        }
         // Ranges are assigned only when some row was read; a bean with no matching row gets null,
         // which a tap treats as not supported.
         for (CountryBean bean : allcontacts ) {
            if (map.size() > 0 ) {
                bean.setRange(map.get(bean.getCountrySimISO()));
            }
        }
    }

    /**
     * No rates are stored yet: they are fetched (VoipDebitPolicyService), and their arrival as event
     * 176 fills the list.
     */
    private void onReady() {
        startService(new Intent(this, VoipDebitPolicyService.class));
    }

    /**
     * Maps the flags onto the action bar: showHomeUp to show-home, showTitle to home-as-up,
     * showCustom to the home button, and the menu icon when showCustom is false. With
     * showStatusBarOffset on Lollipop and newer, the toolbar grows and is padded by the status bar
     * height.
     */
    public Toolbar setupToolbar(boolean showStatusBarOffset,
                                boolean showHomeUp, boolean showTitle, boolean showCustom,
                                String title) {
        try {
            ratesToolbar = findViewById(R.id.toolbar);
            if (showStatusBarOffset && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                int statusHeight = getStatusBarHeight();
                if (statusHeight > 0) {
                    ViewGroup.LayoutParams lp = ratesToolbar.getLayoutParams();
                    lp.height = lp.height + statusHeight;
                    ratesToolbar.setLayoutParams(lp);
                    ratesToolbar.setPadding(0, statusHeight, 0, 0);
                }
            }
            setSupportActionBar(ratesToolbar);
            if (getSupportActionBar() != null) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                    getSupportActionBar().setDisplayShowHomeEnabled(showHomeUp);
                    getSupportActionBar().setDisplayHomeAsUpEnabled(showTitle);
                    getSupportActionBar().setHomeButtonEnabled(showCustom);
                    if (!showCustom) {
                        ratesToolbar.setNavigationIcon(R.drawable.ic_menu);
                    }
                    getSupportActionBar().setTitle(title);
                }
            }
            return ratesToolbar;
        } catch (NullPointerException e) {
        }
        return null;
    }
}
