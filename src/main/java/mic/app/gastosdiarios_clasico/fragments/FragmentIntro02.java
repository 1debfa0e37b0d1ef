package mic.app.gastosdiarios_clasico.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import mic.app.gastosdiarios_clasico.R;

/**
 * Second intro page: a static page that tells what the app keeps track of.
 */
public class FragmentIntro02 extends Fragment {

    public FragmentIntro02(){
        // Required empty public constructor
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container; true would add it twice.
        return inflater.inflate(R.layout.fragment_intro_02, container, false);
    }

}
