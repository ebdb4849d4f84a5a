package com.welravo.instavoice;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.welravo.instavoice.appcore.Engine;
import com.welravo.instavoice.async.ServiceRequest;
import com.welravo.instavoice.respbeans.ListCarrierResp;

import java.util.ArrayList;

/**
 * Operator picker for countries whose carriers are split by operator and circle (country code
 * "091"). It lists the operators of the country; a tapped operator opens SelectCarrierActivity
 * with OPERATORNAME, which lists that operator's circles. All extras of the launch intent are
 * passed on, and the result goes straight back to this screen's caller.
 */
public class SelectOperatorActivity extends BaseActivity {

    private String countryCode;
    private ListView operatorList;
    private ArrayList<String> operators;
    private boolean listRequested = false;

    @Override
    protected void initData(Bundle savedInstanceState) {

    }

    @Override
    protected void setupViews(Bundle savedInstanceState) {
        setContentView(R.layout.select_operator);
        setupToolbar(getString(R.string.select_operator), true);
        countryCode = getIntent().getStringExtra("COUNTRYCODE");
        if (getIntent().getBooleanExtra("key_onboarding_flow", false)) {
            Engine.getInstance().getConfigurationReader().setOnboardingStep(115);
        }
        operatorList = findViewById(R.id.operator_list);
        operatorList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                openCircleSelection(operators.get(position));
            }
        });
        loadOperators();
    }

    @Override
    protected void refreshScreen() {

    }

    /**
     * Shows the operators stored for the country. With none stored the carrier list is requested
     * once (event 138); when the reply still brings none, the plain carrier picker takes over.
     */
    private void loadOperators() {
        operators = Engine.getInstance().getCarrierDataManager().getCarrierNames(countryCode);
        if (operators != null && operators.size() > 0) {
            dismissProgress();
            operatorList.setAdapter(new ArrayAdapter<String>(this,
                    android.R.layout.simple_list_item_1, operators));
        } else if (!listRequested) {
            listRequested = true;
            showProgress(getString(R.string.loading));
            ServiceRequest request = new ServiceRequest();
            request.countryCode = countryCode;
            Engine.getInstance().addEngineEvent(1, 138, request);
        } else {
            dismissProgress();
            openCircleSelection(null);
        }
    }

    private void openCircleSelection(String operatorName) {
        Intent intent = new Intent(getIntent());
        intent.setClass(this, SelectCarrierActivity.class);
        if (operatorName != null) {
            intent.putExtra("OPERATORNAME", operatorName);
        }
        // The carrier screen answers this screen's caller directly.
        intent.addFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);
        startActivity(intent);
        finish();
    }

    @Override
    public void handleEvent(Message msg) {
        super.handleEvent(msg);
        if (msg.what == 138) {
            ListCarrierResp result = (ListCarrierResp) msg.obj;
            if (result != null && "ok".equals(result.getStatus())) {
                loadOperators();
            } else {
                dismissProgress();
                openCircleSelection(null);
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // Like the carrier picker, onboarding and link flows cannot step back past this choice.
        if (!getIntent().getBooleanExtra("from_activiate_buy_rm_flow", false)
                && (getIntent().getBooleanExtra("key_onboarding_flow", false)
                || getIntent().getBooleanExtra("ISLINKNUM", false))) {
            return;
        }
        setResult(RESULT_CANCELED);
        super.onBackPressed();
    }
}
