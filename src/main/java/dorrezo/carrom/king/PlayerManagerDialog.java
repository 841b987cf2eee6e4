/*
 * Dialog that lists the players stored in GameConfig and lets the user add, edit and delete them.
 * show looks up the views and wires the buttons, so every method that uses those fields depends on
 * show having run. loadPlayerList copies the names and types in order into playerLines, which is
 * the list the adapter displays, so a row index is also a GameConfig index. selectedPlayer is -1
 * in add mode; otherwise it is the chosen row, and the Add button becomes Update and Delete
 * appears. Each change is saved with saveConfigs, and the list is then rebuilt from the config.
 */
package dorrezo.carrom.king;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

public class PlayerManagerDialog {
	AlertDialog dialog;
	/**
	 * Null until show looks them up in customView.
	 */
	EditText playerNameEdit;
	Spinner playerTypeSpinner;
	Button buttonAdd, buttonDelete;
	ListView listView;
	PlayerAdapter listAdapter;
	List<Player> playerLines = new ArrayList<Player>();
	/**
	 * Row index shared by playerLines and the GameConfig lists; -1 means no selection.
	 */
	int selectedPlayer = -1;
	
	GameConfig gameConfig;
	Activity activity;
	View customView;

	public PlayerManagerDialog(Activity activity, GameConfig gameConfig){

		this.gameConfig = gameConfig;
		this.activity = activity;
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
	    LayoutInflater inflater = activity.getLayoutInflater();
	    customView = inflater.inflate(R.layout.dialog_player_mgt, null);
	    builder.setView(customView);    
	    
	    dialog = builder.create();

	}

	public void show(){
    	dialog.show();

    	Button btn;
    	// The result is checked for null because the builder sets no positive or negative button.
    	btn = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
    	if(btn != null)btn.setBackgroundResource(R.drawable.dialog_button);
    	btn = dialog.getButton(DialogInterface.BUTTON_NEGATIVE);
    	if(btn != null)btn.setBackgroundResource(R.drawable.dialog_button);

    	playerNameEdit = (EditText)customView.findViewById(R.id.edit_name);
    	playerTypeSpinner = (Spinner)customView.findViewById(R.id.spinner_type);
    	buttonAdd = (Button)customView.findViewById(R.id.button_add);
    	buttonDelete = (Button)customView.findViewById(R.id.button_del);
    	listView = (ListView)customView.findViewById(R.id.list);
    	
    	initPlayerList();
    	showEmptyMsg();
    	
	    buttonAdd.setOnClickListener(new View.OnClickListener() {
		     public void onClick(View v) {
		    	 // Exceptions from the handlers are swallowed, so a failed add or delete only
		    	 // leaves the dialog unchanged.
		    	 try{ 
		    		 onClickAddPlayer(v); 
		    	 }catch(Exception ex){}
	        }
        });
	    
	    buttonDelete.setOnClickListener(new View.OnClickListener() {
		     public void onClick(View v) {
		    	 try{ 
		    		 onClickDelete(v); 
		    	 }catch(Exception ex){}
	        }
        });
	    
	}
	
	public void hide(){
		try{ 
			dialog.dismiss();
		}catch(Exception ex){}
	}
	
	public void showEmptyMsg(){
		TextView emptyView = (TextView)customView.findViewById(R.id.empty);
		
		if(playerLines.size() > 0)
			emptyView.setVisibility(View.INVISIBLE);
		else
			emptyView.setVisibility(View.VISIBLE);
	}
	
	public void onClickAddPlayer(View v){
		String name = playerNameEdit.getText().toString().trim();
		if("".equals(name)){
			Toast.makeText(activity, "Name should be non-empty.", Toast.LENGTH_SHORT).show();
			return;
		}

		// The spinner position is stored as the type number; getView uses the same number to index
		// basicPlayers.
		int type = playerTypeSpinner.getSelectedItemPosition();
		
		if(selectedPlayer != -1){
			if(gameConfig.playerTypes.get(selectedPlayer).intValue() == 4){
			}
			// A false result from update or add is reported as a name that already exists.
			if(gameConfig.updatePlayer(selectedPlayer, name, type) == true){
				gameConfig.saveConfigs();
				refreshList();
				Toast.makeText(activity, name + " is updated.", Toast.LENGTH_SHORT).show();
			}else
				Toast.makeText(activity, name + " player already exists.", Toast.LENGTH_SHORT).show();
		}
		else if(gameConfig.addPlayer(name, type) == true){
			gameConfig.saveConfigs();
			refreshList();
			
			Toast.makeText(activity, name + " is added as a player.", Toast.LENGTH_SHORT).show();
			// Only after an add are the fields cleared; after an update they keep the edited
			// values.
			playerNameEdit.setText("");		
			playerTypeSpinner.setSelection(0);
		}else
			Toast.makeText(activity, name + " player already exists.", Toast.LENGTH_SHORT).show();
	}
	
	public void onClickDelete(View v){
		if(selectedPlayer == -1)
			return;
		
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setMessage("Are you sure you want to delete " +  gameConfig.playerNames.get(selectedPlayer));
		builder.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
		public void onClick(DialogInterface dialog, int id) {
			try{ 
	    		// selectedPlayer is read when Yes is pressed, so it deletes whichever row is
	    		// selected at that moment.
	    		deletePlayer(selectedPlayer); 
	    	}catch(Exception ex){}
		}
		});
		builder.setNegativeButton(R.string.no, new NoOpClickListener());
		AlertDialog dlg = builder.create();
		dlg.show();
		
	    try{ 
	    	Button btn;
	    	btn = dlg.getButton(DialogInterface.BUTTON_POSITIVE);
	    	if(btn != null)btn.setBackgroundResource(R.drawable.dialog_button);
	    	btn = dlg.getButton(DialogInterface.BUTTON_NEGATIVE);
	    	if(btn != null)btn.setBackgroundResource(R.drawable.dialog_button);
	    }catch(Exception ex){}

	}
	
	class NoOpClickListener implements DialogInterface.OnClickListener {
		public void onClick(DialogInterface dialog, int id) {
		}
	}
	
	void deletePlayer(int id){
		gameConfig.deletePlayer(id);
		selectedPlayer = -1;		
		// Runs before saveConfigs, so whatever it changes is saved as well.
		gameConfig.loadDefaultConfigs();
		playerNameEdit.setText("");		
		playerTypeSpinner.setSelection(0);
		gameConfig.saveConfigs();		
		refreshList();
	}
	
	void initPlayerList(){
		loadPlayerList();
		selectedPlayer = -1;
		listAdapter = new PlayerAdapter(activity, R.layout.row_player, playerLines);
		listView.setAdapter(listAdapter);
        updatePlayerSelected();
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			// The row that was tapped last; its background is cleared only when a tap deselects.
			private View lastSelectedView = null;

			public void onItemClick(AdapterView<?> adapterView, View arg1, int arg2, long arg3) {
				
			
				// Tapping the selected row again deselects it, and tapping any other row selects
				// that one.
				if(selectedPlayer == arg2){
					selectedPlayer = -1;
					if(lastSelectedView !=  null)
						lastSelectedView.setBackgroundResource(android.R.color.transparent);
				}
				else
					selectedPlayer = arg2;
				
				lastSelectedView = arg1;
				updatePlayerSelected();
			}
			
		});
	}
	
	void updatePlayerSelected(){

		if(selectedPlayer == -1){
			
			buttonAdd.setVisibility(View.VISIBLE);
			buttonAdd.setText("Add");
			buttonDelete.setVisibility(View.INVISIBLE);
			
			playerNameEdit.setText("");		
			playerTypeSpinner.setSelection(0);
			
		}else{
			
			buttonAdd.setVisibility(View.VISIBLE);
			buttonAdd.setText("Update");
			buttonDelete.setVisibility(View.VISIBLE);

			playerNameEdit.setText(gameConfig.playerNames.get(selectedPlayer));		
			// The spinner is set to the stored type, the same number that onClickAddPlayer saves.
			playerTypeSpinner.setSelection(gameConfig.playerTypes.get(selectedPlayer));
		}		
		
	}
	
	void loadPlayerList(){
		
		playerLines.clear();
		
		for(int i = 0; i < gameConfig.playerNames.size(); i++){
			Player player = new Player();
			player.name = gameConfig.playerNames.get(i);
			player.type = gameConfig.playerTypes.get(i);
			playerLines.add(player);
		}
		
	}
		
	void refreshList(){
		
		loadPlayerList();
		// playerLines is refilled in place and is the adapter's own list, so notifying is enough
		// to redraw.
		listAdapter.notifyDataSetChanged();
		showEmptyMsg();
	}
			
	private class PlayerAdapter extends ArrayAdapter<Player>{
		private List<Player> items;
		Context context;
		
		public PlayerAdapter(Context context, int textViewResourceId, List<Player> objects) {
				super(context, textViewResourceId, objects);
				items = objects;
				this.context = context; 
		}
		
		public View getView(int position, View convertView, ViewGroup parent) {
		        // Reuses the recycled row view and inflates a new one only when none is given.
		        View v = convertView;
		        if (v == null) {
		            LayoutInflater vi = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		            v = vi.inflate(R.layout.row_player, null);
		        }
		        Player player = items.get(position);
		        
		        if (player != null) {
		                TextView tv = (TextView) v.findViewById(R.id.row_player_name);
		                tv.setText(player.name);
		                tv = (TextView) v.findViewById(R.id.row_player_type);
		                // The stored type is used as an index into basicPlayers.
		                tv.setText(gameConfig.basicPlayers[player.type]);
		                
		        }
		        return v;
		}
	}
	
	private class Player{
		String name;
		int type;
	}


}
