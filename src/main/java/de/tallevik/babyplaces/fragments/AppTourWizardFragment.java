/*
 * Shows the app tour as pages in a ViewPager with a circle indicator, and closes the tour pane
 * through MainActivity when the adapter's close callback fires.
 */
package de.tallevik.babyplaces.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import de.tallevik.babyplaces.R;
import de.tallevik.babyplaces.activities.MainActivity;
import de.tallevik.babyplaces.widgets.adapters.AppTourPagerAdapter;

import me.relex.circleindicator.CircleIndicator;

public class AppTourWizardFragment extends Fragment
{
  private ViewPager                pager;
  private CircleIndicator          indicator;

  private AppTourPagerAdapter      adapter;

  @Override
  public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState)
  {
    return inflater.inflate(R.layout.fragment_app_tour_wizard, container, false);
  }

  @Override
  public void onActivityCreated(final Bundle savedInstanceState)
  {
    super.onActivityCreated(savedInstanceState);

    pager = getView().findViewById(R.id.pager);
    indicator = getView().findViewById(R.id.indicator);
    // The adapter gets the activity and a listener; its close callback removes this fragment's
    // pane.
    adapter = new AppTourPagerAdapter(AppTourWizardFragment.this.getActivity(), new AppTourPagerAdapter.ITourListener()
    {
      @Override
      public void onCloseTour()
      {
        MainActivity.closeAppTourWizardPane(AppTourWizardFragment.this);
      }
    });

    pager.setAdapter(adapter);
    indicator.setViewPager(pager);

    pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener()
    {

      @Override
      public void onPageSelected(int position)
      {
        // Example: with 5 pages, selecting position 4 hides the indicator and going back to 3
        // shows it again. The first page shown at start is not reported here, so the indicator
        // begins visible.
        if (position == adapter.getCount() - 1)
        {
          // last page
          // to remove the Indicator indications (Text)
          indicator.setVisibility(View.INVISIBLE);
        }
        else
        {
          indicator.setVisibility(View.VISIBLE);
        }
      }

      @Override
      public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
      {
      }

      @Override
      public void onPageScrollStateChanged(int state)
      {
      }
    });
  }
}
