/*
 * Shows its stored text as a short toast over the engine's fragment activity when run. It does
 * nothing while the text is null, so setText must be called before run, and it drops any exception
 * raised while making or showing the toast.
 */
package dorrezo.carrom.king;

import android.widget.Toast;

class ToastDisplay implements Runnable
{
	String text;
	GameEngine engine;
	public ToastDisplay(GameEngine engine)
	{
		this.engine = engine;
	}
	
	public void setText(String text)
	{
		this.text = text;
	}
	
	@Override
	public void run()
	{
		try
		{
			if (text != null) {Toast.makeText(engine.gameFragment.getActivity(), text, Toast.LENGTH_SHORT).show();}
		}
		catch (Exception toastException) {}
	}
}
