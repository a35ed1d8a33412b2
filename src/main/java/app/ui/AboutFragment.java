/*
 * Fragment that shows the app's installed version name and a back button. onCreateView builds the
 * view. The back button removes this fragment in a transaction and makes the host activity's
 * settings header and content scroll view visible.
 */
package app.ui;

import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import kr.co.lanleto.everwork.R;

public class AboutFragment extends Fragment {
	private View v;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		v = inflater.inflate(R.layout.aboutksystem_layout, container, false);
		Button backBtn = (Button) v.findViewById(R.id.aboutKsystem_backbtn);
		
		TextView versionTv = (TextView) v.findViewById(R.id.aboutksystem_text_versionnumber);
		String versionName = null;
		
		try {
            // Looks up this app's own package with no extra flags, so only basic package info such
            // as versionName is filled in.
            PackageInfo pInfo = getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0);
            versionName = pInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
		
		// getString with an argument formats the vtext resource with the version name.
		versionTv.setText(getResources().getString(R.string.vtext,versionName));
		
		backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
                fragmentTransaction.remove(AboutFragment.this);
                // commit schedules the removal on the fragment manager; it is not applied
                // immediately.
                fragmentTransaction.commit();
                // These views belong to the activity's layout, not this fragment's, so they are
                // looked up through getActivity().
                RelativeLayout headerLayout = (RelativeLayout) getActivity().findViewById(R.id.settingheader);
                headerLayout.setVisibility(View.VISIBLE);              
                ScrollView scrollView = (ScrollView) getActivity().findViewById(R.id.settingContentscroll);
                scrollView.setVisibility(View.VISIBLE);              
            }
        });
		return v;
	}	
}
