package mic.app.gastosdiarios_clasico;

import android.os.Bundle;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import java.util.ArrayList;
import java.util.List;

import mic.app.gastosdiarios_clasico.activities.ActivityMain;
import mic.app.gastosdiarios_clasico.fragments.FragmentAddRecord;
import mic.app.gastosdiarios_clasico.fragments.FragmentHome;
import mic.app.gastosdiarios_clasico.fragments.FragmentSettings;
import mic.app.gastosdiarios_clasico.utils.IconFactory;

/**
 * Test host for the record screens until ActivityMain is in the build: a plain FragmentActivity
 * with the frameContainer the screens are put in and the listeners the home and add-record screens
 * (and the settings screen) ask of their activity, and the icon factory ActivityMain makes at start.
 */
public class HostActivity extends FragmentActivity implements FragmentHome.OnChangeToolbarListener,
        FragmentHome.OnChangeFragmentListener, FragmentAddRecord.OnChangeBalanceListener,
        FragmentSettings.OnChangeThemeListener, FragmentSettings.OnChangeIconListener {

    public final List<Integer> positions = new ArrayList<>();
    public int balanceUpdates;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityMain.iconFactory = new IconFactory(this);
        FrameLayout frame = new FrameLayout(this);
        frame.setId(R.id.frameContainer);
        setContentView(frame);
    }

    /** Puts the screen into frameContainer, as ActivityMain and FragmentHome do. */
    public <T extends Fragment> T show(T fragment, String tag) {
        getSupportFragmentManager().beginTransaction().add(R.id.frameContainer, fragment, tag).commitNow();
        return fragment;
    }

    @Override
    public void setToolBar(int title, Boolean main) {
    }

    @Override
    public void setFragment(int position) {
        positions.add(position);
    }

    @Override
    public void updateBalance() {
        balanceUpdates++;
    }

    @Override
    public void update(String theme) {
    }

    @Override
    public void updateIcon() {
    }
}
