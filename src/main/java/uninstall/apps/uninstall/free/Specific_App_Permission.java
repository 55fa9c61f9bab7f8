/*
 * Lists the permissions of one app taken from SpecificCategoryApps's list at the index given by
 * the APP_POSITION extra, with the app's name as title and a permission count. It reads
 * SpecificCategoryApps.specificCategoryAppObj directly, so that screen must exist in this process,
 * and its list must not have shifted since the position was sent.
 */
package uninstall.apps.uninstall.free;

import Adaptors.SpecificAppPermissionAdaptor;

import Constants.Tags;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import java.util.ArrayList;

public class Specific_App_Permission extends AppCompatActivity implements View.OnClickListener {
    TextView noOfPermissionText;
    TextView titleText;
    RecyclerView recyclerView;
    ArrayList<String> permissions = new ArrayList<>();
    LinearLayoutManager layoutManager;
    SpecificAppPermissionAdaptor adapter;
    ImageButton backButton;
    Context context;

    /**
     * Index into SpecificCategoryApps's list; it is 0 when the extra is absent.
     */
    Integer appPosition;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.specific_app_permission_fragment);
        initViews();
    }

    private void initViews() {
        context = this;
        noOfPermissionText = findViewById(R.id.noOfPermissionTxt);
        titleText = findViewById(R.id.titleTxt);
        recyclerView = findViewById(R.id.savedAppRv);
        layoutManager = new LinearLayoutManager(context);
        recyclerView.setLayoutManager(layoutManager);
        backButton = findViewById(R.id.backImgBtn);
        backButton.setOnClickListener(this);

        if (getIntent() != null) {
            appPosition = getIntent().getIntExtra(Tags.APP_POSITION, 0);
        }
        loadPermissions();
    }

    /**
     * Copies the app's permission entries into this screen's own list before handing it to the
     * adapter. The count label is the permission string, then ": ", then the size, so five entries
     * end in ": 5".
     */
    private void loadPermissions() {
        permissions.clear();

        permissions.addAll(SpecificCategoryApps.specificCategoryAppObj.list.get(appPosition).permissions);

        adapter = new SpecificAppPermissionAdaptor(context, permissions);
        recyclerView.setAdapter(adapter);
        noOfPermissionText.setText(context.getResources().getString(R.string.permission) + ": " + permissions.size());
        titleText.setText(SpecificCategoryApps.specificCategoryAppObj.list.get(appPosition).name);
    }

    @Override
    public void onClick(View v) {
        // Only the back button is wired to this listener, and it closes the screen.
        switch (v.getId()) {
            case R.id.backImgBtn:
                onBackPressed();
                break;
        }
    }
}
