/*
 * Shows a three-page intro carousel in a ViewPager2 and keeps the continue button and
 * page-indicator image in step with the selected page. Forward moves come from the continue image
 * or from advancePage; backward moves come from the back callback, which leaves the screen only
 * from the first page. Every move goes through setCurrentItem, so the page-change callback is the
 * single place that updates both images.
 */
package mic.app.gastosdiarios_clasico.activities;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import androidx.activity.OnBackPressedCallback;
import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager2.adapter.FragmentStateAdapter;
import androidx.viewpager2.widget.ViewPager2;

import java.util.ArrayList;
import java.util.List;

import mic.app.gastosdiarios_clasico.R;
import mic.app.gastosdiarios_clasico.fragments.FragmentIntro01;
import mic.app.gastosdiarios_clasico.fragments.FragmentIntro02;
import mic.app.gastosdiarios_clasico.fragments.FragmentIntro03;

public class ActivityWelcome extends FragmentActivity
{
    private ViewPager2 viewPager;
    private ImageView imageContinue, imagePoints;

    /**
     * Created enabled (true), so once it is registered in onCreate it takes every back press
     * instead of the default finish. Page 0 is the only page where back closes the activity.
     */
    public final OnBackPressedCallback backPressedCallback = new OnBackPressedCallback(true)
    {
        @Override
        public void handleOnBackPressed()
        {
            if(viewPager.getCurrentItem() == 0)
            {
                finish();
            }
            else
            {
                // Moving back one page scrolls smoothly, like the forward steps, because
                // setCurrentItem(int) passes true for smooth scrolling.
                viewPager.setCurrentItem(viewPager.getCurrentItem() - 1);
            }
        }
    };

    // Avanza a la siguiente pagina del carrusel
    public static void advancePage(ActivityWelcome activityWelcome, View view)
    {
        // On the last page (index 2) the target is 3, which ViewPager2 clamps to the last index,
        // so an extra call leaves the pager where it is.
        final int currentPage = activityWelcome.viewPager.getCurrentItem();
        activityWelcome.viewPager.setCurrentItem(currentPage + 1, true);
    }

    @Override
    public final void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_welcome);

        getOnBackPressedDispatcher().addCallback(backPressedCallback);

        viewPager = findViewById(R.id.viewPager);
        AdapterWelcome adapterWelcome = new AdapterWelcome(this);
        viewPager.setAdapter(adapterWelcome);

        // The callback reads imageContinue and imagePoints, which are assigned only further down
        // in onCreate. It depends on no page being selected before those assignments run.
        viewPager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback()
        {
            @Override
            public void onPageSelected(int position)
            {
                super.onPageSelected(position);

                // Made visible first because the default branch hides it; without this, paging
                // back from the last page would leave the continue button hidden.
                imageContinue.setVisibility(View.VISIBLE);
                switch(position)
                {
                    case 0:
                        imageContinue.setImageResource(R.drawable.continue_blue);
                        imagePoints.setImageResource(R.drawable.points_01);
                        break;

                    case 1:
                        imageContinue.setImageResource(R.drawable.continue_blue);
                        imagePoints.setImageResource(R.drawable.points_02);
                        break;

                    default:
                        imageContinue.setVisibility(View.GONE);
                        imagePoints.setImageResource(R.drawable.points_03);
                        break;
                }
            }
        });

        imageContinue = findViewById(R.id.imageContinue);
        // Gives the button the same image the callback sets for positions 0 and 1.
        imageContinue.setImageResource(R.drawable.continue_blue);
        imageContinue.setOnClickListener(view ->
        {
            final int currentPage = viewPager.getCurrentItem();
            viewPager.setCurrentItem(currentPage + 1, true);
        });

        imagePoints = findViewById(R.id.imagePoints);
    }

    public static class AdapterWelcome extends FragmentStateAdapter
    {
        /**
         * Holds the three intro fragments, created once in the constructor. createFragment returns
         * these same instances by position, and getItemCount is the list size, so positions run 0
         * to 2 and any other index throws IndexOutOfBoundsException.
         */
        private final List<Fragment> listFragments = new ArrayList<>();

        public AdapterWelcome(@NonNull FragmentActivity fragmentActivity)
        {
            super(fragmentActivity);
            listFragments.add(new FragmentIntro01());
            listFragments.add(new FragmentIntro02());
            listFragments.add(new FragmentIntro03());
        }

        @NonNull
        @Override
        public Fragment createFragment(int position)
        {
            return listFragments.get(position);
        }

        @Override
        public int getItemCount()
        {
            return listFragments.size();
        }
    }
}
