/*
 * Screen listing past game records. The activity only sets its layout. The list fragment reads
 * every stored score row through ScoreBoardDbAdapter, turns each into a ScoreLine, and shows the
 * rows through ScorecardAdapter. The database is opened and the list rebuilt on every onResume and
 * closed in onPause, so loadScoreboard relies on onResume having opened the adapter.
 */
package dorrezo.carrom.king;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.ListFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class GameRecordsActivity extends FragmentActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_game_records);
	}

	public static class PlaceholderFragment extends ListFragment implements View.OnClickListener {
		
		ScoreBoardDbAdapter scoreDbAdapter = null;
		
		List<ScoreLine> scoreLines = null;

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,
				Bundle savedInstanceState) {
			View rootView = inflater.inflate(R.layout.fragment_game_records,
					container, false);
			
			rootView.findViewById(R.id.button_back).setOnClickListener(this);
			
			return rootView;
		}

		@Override
		public void onClick(View v) 
		{
			switch (v.getId()) 
			{
				case R.id.button_back: 
				{
					onClickBack(v);
					break;
				}
			}
		}
		
		@Override
		public void onCreate(Bundle savedInstanceState) 
		{
			super.onCreate(savedInstanceState);
		}

		@Override
		public void onResume() 
		{
			super.onResume();
			
			scoreDbAdapter = new ScoreBoardDbAdapter(getActivity());
			scoreDbAdapter.open();
			// A fresh list on each resume keeps rows from an earlier visit from appearing twice.
			scoreLines = new ArrayList<ScoreLine>();
			loadScoreboard();
		}
        
        @Override
		public void onPause() 
		{
			super.onPause();

			if (scoreDbAdapter != null)
				scoreDbAdapter.close();
		}
		
		public void onClickBack(View v) 
		{
			getActivity().finish();
		}
		
		void loadScoreboard()
		{
			// Columns are read by position. Column 0 is an integer passed first to ScoreLine,
			// column 1 is the stored timestamp, columns 2 and 3 are team names, and columns 4 and
			// 5 are their scores.
			Cursor cursor = scoreDbAdapter.fetchAllScoresOrdered();
			if (cursor != null)
				cursor.moveToFirst();
			
			SimpleDateFormat originalDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			SimpleDateFormat dateFormat = new SimpleDateFormat("MM/dd/yy");
			while (cursor != null && !cursor.isAfterLast()) 
			{
				// If the stored text does not match yyyy-MM-dd HH:mm:ss, the parse error is
				// printed and the row shows the current date instead.
				Date startDate = new Date();
				try {startDate = originalDateFormat.parse(cursor.getString(1));} 
				catch (ParseException e) {e.printStackTrace();}
				
				scoreLines.add(new ScoreLine(cursor.getInt(0), dateFormat.format(startDate), cursor.getString(2), cursor.getString(3), cursor.getInt(4), cursor.getInt(5)));
				cursor.moveToNext();
			}
			
			if (cursor != null)
				cursor.close();
			
			setListAdapter(new ScorecardAdapter(getActivity(), R.layout.row_game_records, scoreLines));
		}
		
		/**
		 * Binds each ScoreLine to row_game_records, reusing convertView when one is given. A null
		 * item leaves a recycled row's old text in place.
		 */
		class ScorecardAdapter extends ArrayAdapter<ScoreLine> 
		{
	        private List<ScoreLine> items;
	        public ScorecardAdapter(Context context, int textViewResourceId, List<ScoreLine> items) 
	        {
	                super(context, textViewResourceId, items);
	                this.items = items;
	        }

	        @Override
	        public View getView(int position, View convertView, ViewGroup parent) 
	        {
	        	View v = convertView;
	        	if (v == null) 
	        	{
	        		LayoutInflater vi = (LayoutInflater)getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	        		v = vi.inflate(R.layout.row_game_records, null);
	        	}
	        	
	        	ScoreLine o = items.get(position);
	        	if (o != null) 
	        	{
	        		TextView textView2 = (TextView)v.findViewById(R.id.textView2);
	        		TextView textView3 = (TextView)v.findViewById(R.id.textView3);
	        		
	        		((TextView)v.findViewById(R.id.textView1)).setText(o.date1);
	        		// Each team shows as its name followed by its score in brackets.
	        		textView2.setText(o.team1 + " (" + o.score1 + ")");
	        		textView3.setText(o.team2 + " (" + o.score2 + ")");
	        	}
	        	return v;
	        }
	  }
	}
}
