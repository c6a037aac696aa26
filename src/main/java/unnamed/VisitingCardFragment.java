/*
 * Shows the user's visiting card, filled from stored preferences (company, email, city, and a JSON
 * list of projects), and lets the user tap the card to open VisitingCardActivity straight into the
 * camera. The camera and storage permissions are checked first. If they are missing, they are
 * requested under code 30, and a denial leads to an explanatory dialog with a shortcut to the
 * app's settings page. The first project is shown inline, and a "more" link opens a popup that
 * lists the rest. setCardDetails lets a caller refresh the same fields after the view exists.
 */
package unnamed;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;

import com.google.gson.Gson;

import in.oku.broex.R;
import in.oku.broex.VisitingCardActivity;
import in.oku.entity.ProjectEntity;

import java.util.ArrayList;

public class VisitingCardFragment extends BaseFragment implements View.OnClickListener {
    private TextView projectNameView;
    private TextView moreProjectsView;
    private TextView companyView;
    private TextView emailView;
    private TextView cityView;
    /**
     * Created anew on every tap of the more-projects link; the field holds only the latest popup.
     */
    private PopupWindow projectsPopup;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_business_card, container, false);
        companyView = rootView.findViewById(R.id.cardCompanyView);
        emailView = rootView.findViewById(R.id.cardEmailView);
        cityView = rootView.findViewById(R.id.cardCityView);
        projectNameView = rootView.findViewById(R.id.cardProjectName);
        moreProjectsView = (TextView) rootView.findViewById(R.id.cardMoreProjects);
        // Each field is overwritten only when its preference is non-empty; otherwise the layout's
        // own text stays.
        if (!TextUtils.isEmpty(PrefDataHandler.getInstance().getPrefs().getString("company", ""))) {
            companyView.setText(PrefDataHandler.getInstance().getPrefs().getString("company", ""));
        }
        if (!TextUtils.isEmpty(PrefDataHandler.getInstance().getPrefs().getString("email", ""))) {
            emailView.setText(PrefDataHandler.getInstance().getPrefs().getString("email", ""));
        }
        if (!TextUtils.isEmpty(PrefDataHandler.getInstance().getPrefs().getString("city", ""))) {
            cityView.setText(PrefDataHandler.getInstance().getPrefs().getString("city", ""));
        }
        // The preference holds a JSON array of ProjectEntity, parsed by showProjects.
        showProjects(PrefDataHandler.getInstance().getPrefs().getString("areaOfOperations", ""));
        LinearLayout cardLayout = rootView.findViewById(R.id.userCardLayout);

        cardLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (AppUtils.hasPermission(getActivity(), Manifest.permission.CAMERA) && AppUtils.hasPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    Intent intent = new Intent(getActivity(), VisitingCardActivity.class);
                    intent.putExtra("OPEN_CAMERA_DIRECTLY", true);
                    startActivity(intent);
                } else {
                    // The order here (camera, then storage) is the order of grantResults in
                    // onRequestPermissionsResult.
                    requestPermissions(new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE}, 30);
                }
            }
        });
        return rootView;
    }

    /**
     * An empty string changes nothing, so the views keep whatever visibility they already had.
     */
    private void showProjects(String projects) {
        if (!TextUtils.isEmpty(projects)) {
            java.lang.reflect.Type type = new com.google.gson.reflect.TypeToken<ArrayList<ProjectEntity>>() {
            }.getType();
            ArrayList<ProjectEntity> propList = new Gson().fromJson(projects, type);
            if (!propList.isEmpty()) {
                projectNameView.setText(propList.get(0).getProjectName());
                projectNameView.setVisibility(View.VISIBLE);
                if (propList.size() > 1) {
                    moreProjectsView.setVisibility(View.VISIBLE);
                    // The count excludes the project already shown: with 4 projects, "3" is
                    // formatted into the string.
                    moreProjectsView.setText(String.format(getString(R.string.view_more_projects), (propList.size() - 1) + ""));
                    moreProjectsView.setPaintFlags(moreProjectsView.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
                    // The full list rides on the view's tag so onClick can build the popup without
                    // re-parsing the JSON.
                    moreProjectsView.setTag(propList);
                    moreProjectsView.setOnClickListener(this);
                } else {
                    moreProjectsView.setVisibility(View.GONE);
                }
            } else {
                moreProjectsView.setVisibility(View.GONE);
                projectNameView.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case 30:
                // An empty grantResults array means the request was interrupted; otherwise index 0
                // is the camera result and index 1 is the storage result.
                if (grantResults.length != 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
                    Intent intent = new Intent(getActivity(), VisitingCardActivity.class);
                    intent.putExtra("OPEN_CAMERA_DIRECTLY", true);
                    startActivity(intent);
                } else {
                    showPermissionDeniedDialog();
                }
                break;
        }
    }

    private void showPermissionDeniedDialog() {
        StringBuilder permissionMessages = new StringBuilder(getString(R.string.permission_warning));
        // shouldShowRequestPermissionRationale is false after "don't ask again" or before any
        // request, so in those cases only the base warning is shown.
        boolean show = ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), android.Manifest.permission.CAMERA);
        if (show) {
            permissionMessages.append(" ").append(getString(R.string.camera_permission_rationale)).toString();
        }
        // With both rationales applicable, the message becomes warning, camera rationale, " , ",
        // then storage rationale.
        if (!TextUtils.isEmpty(permissionMessages.toString()) && ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), android.Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            permissionMessages.append(" , ").toString();
        }
        if (ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), android.Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            permissionMessages.append(getString(R.string.permission_rationale)).toString();
        }

        AlertDialog.Builder alertDialog = new AlertDialog.Builder(getContext());
        alertDialog.setMessage(permissionMessages);
        // The negative button only closes the dialog.
        alertDialog.setNegativeButton(getString(R.string.allow), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });
        alertDialog.setPositiveButton(getString(R.string.settings), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Intent intent = new Intent();
                intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                // The package URI points the settings screen at this app's own details page, where
                // the permissions can be granted.
                intent.setData(Uri.fromParts("package", getActivity().getPackageName(), null));
                startActivity(intent);

            }
        });
        alertDialog.show();
    }


    /**
     * Must be called after onCreateView, since it writes to the views found there; empty arguments
     * keep the current text, and advertisePropName is parsed as the same JSON project list.
     */
    public void setCardDetails(String company, String email, String city, String advertisePropName) {
        if (!TextUtils.isEmpty(company)) {
            companyView.setText(company);
        }
        if (!TextUtils.isEmpty(email)) {
            emailView.setText(email);
        }
        if (!TextUtils.isEmpty(city)) {
            cityView.setText(city);
        }
        showProjects(advertisePropName);
    }


    @Override
    public void onClick(View view) {
        switch (view.getId()) {

            case R.id.cardMoreProjects:
                ArrayList<ProjectEntity> propList = (ArrayList<ProjectEntity>) view.getTag();
                LinearLayout viewGroup = (LinearLayout) getActivity().getLayoutInflater().inflate(R.layout.project_popup_list, null
                );

                projectsPopup = new PopupWindow(viewGroup, ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);
                TextView projectText = viewGroup.findViewById(R.id.other_project_txt);

                // The list starts from index 1 because the first project is already on the card;
                // for [A, B, C] the text is "- B\n- C", with no trailing newline.
                StringBuffer projects = new StringBuffer("");
                for (int i = 1; i < propList.size(); i++) {
                    projects.append("- ");
                    projects.append(propList.get(i).getProjectName());
                    if (i != propList.size() - 1) {
                        projects.append("\n");
                    }
                }

                projectText.setText(projects.toString());

                int[] location = new int[2];
                // The screen position plus the link's height places the popup just below the link.
                moreProjectsView.getLocationOnScreen(location);

                // A background is set together with outside-touchable so that a touch outside
                // closes the popup.
                projectsPopup.setBackgroundDrawable(new ColorDrawable());
                projectsPopup.setOutsideTouchable(true);
                projectsPopup.showAtLocation(moreProjectsView, Gravity.NO_GRAVITY, location[0], location[1] + moreProjectsView.getHeight());
                break;
        }
    }

}
