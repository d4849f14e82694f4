/*
 * Runs a network diagnosis and shows one row per checked server, each with a latency label, a
 * status icon and a progress spinner. initView fills three parallel lists of view ids, so index i
 * in each list refers to the same row. onCreate then starts UbiaUtil.checkNet with a Handler. The
 * Handler's callback passes the int[] from the message through deliverResult to showResult. A null
 * result marks every row as failed; otherwise each entry updates its own row.
 */
package cn.sylato.my.ui;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.sylato.base.BaseSingleActivity;
import cn.sylato.my.R;
import cn.sylato.util.UbiaUtil;

import java.util.ArrayList;
import java.util.List;

public class MyCheckNetActivity extends BaseSingleActivity {

	/**
	 * The three id lists hold eleven entries each, in the same row order.
	 */
	List<Integer> imageViewList = new ArrayList<Integer>();
	List<Integer> textViewList = new ArrayList<Integer>();
	List<Integer> pbList = new ArrayList<Integer>();  
	private final int funcValue = 2047;
	private final int timeoutTime = 30000;
	
	public MyCheckNetActivity(){

		
	}
	
	
	// result holds one delay value in milliseconds per checked server
	public static void deliverResult(MyCheckNetActivity target, int[] result){
		
		target.showResult(result);
	}
	
	
	private void showResult(int[] result){
		
		if(result == null){
			// With no result, every row stops its spinner and gets the error icon, and its text is
			// left as it was.
			for(int i = 0; i < imageViewList.size(); ++i){
				ImageView iv = (ImageView) findViewById(imageViewList.get(i));
				iv.setBackgroundResource(R.drawable.error);
				findViewById(pbList.get(i)).setVisibility(View.GONE);
			}
		}
		else{
			// result must be no longer than the id lists. For example, {35, 0} shows "35ms" on row
			// one and the error icon on row two, and the remaining rows keep spinning.
			for(int i = 0; i < result.length; ++i){
				ImageView iv = (ImageView) findViewById(imageViewList.get(i));
				TextView tv = (TextView) findViewById(textViewList.get(i));
				findViewById(pbList.get(i)).setVisibility(View.GONE);
				if(result[i] > 0){
					tv.setText(result[i]+"ms");
				}
				else{
					iv.setBackgroundResource(R.drawable.error);
				}
			}
		}		
	}
	
	
	public void initView()
	{
		setTitle(getString(R.string.my_network_diagnosis));

		imageViewList.add(R.id.imageView1);
		imageViewList.add(R.id.imageView2);
		imageViewList.add(R.id.imageView3);
		imageViewList.add(R.id.imageView4);
		imageViewList.add(R.id.imageView5);
		imageViewList.add(R.id.imageView6);
		imageViewList.add(R.id.imageView7);
		imageViewList.add(R.id.imageView8);
		imageViewList.add(R.id.imageView9);
		imageViewList.add(R.id.imageView10);
		imageViewList.add(R.id.imageView11);
		
		textViewList.add(R.id.textView_1);
		textViewList.add(R.id.textView_2);
		textViewList.add(R.id.textView_3);
		textViewList.add(R.id.textView_4);
		textViewList.add(R.id.textView_5);
		textViewList.add(R.id.textView_6);
		textViewList.add(R.id.textView_7);
		textViewList.add(R.id.textView_8);
		textViewList.add(R.id.textView_9);
		textViewList.add(R.id.textView_10);
		textViewList.add(R.id.textView_11);

		pbList.add(R.id.pb1);
		pbList.add(R.id.pb2);
		pbList.add(R.id.pb3);
		pbList.add(R.id.pb4);
		pbList.add(R.id.pb5);
		pbList.add(R.id.pb6);
		pbList.add(R.id.pb7);
		pbList.add(R.id.pb8);
		pbList.add(R.id.pb9);
		pbList.add(R.id.pb10);
		pbList.add(R.id.pb11);
		
	}
	

	@Override
	public void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_my_checknet);
		super.onCreate(savedInstanceState);
		initView();
		
		
		// The Handler is created on the main thread in onCreate, so showResult runs on the UI
		// thread. Returning false lets the Handler's own handleMessage run as well.
		UbiaUtil.checkNet(this, funcValue, 30000, new Handler(new Handler.Callback() {
			
			@Override
			public boolean handleMessage(Message msg) {
				int[] result = (int[])msg.obj;
				MyCheckNetActivity.deliverResult(MyCheckNetActivity.this, result);
				return false;
			}
		}));
	}

}
