/*
 * Runs the stage-picking screen, where each stage button only opens a stage the player has already
 * unlocked. `onCreate` makes the window fullscreen and untitled, stores this activity in
 * `Global.stageSelectActivity`, and logs a page view. It then reads the highest unlocked stage
 * from the database into `Global.maxstage` and uses that value to swap number images onto the
 * unlocked buttons. Each stage handler logs the tap first, and only when `maxstage` reaches its
 * stage does it write `Global.nowstage` and `Global.scene` and close the screen. The choice goes
 * back only through those shared static fields, since no result Intent is set.
 */
package com.beldavan.stage;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.adwhirl.AdWhirlLayout;
import com.beldavan.hittingball2.CustomEvents;
import com.beldavan.hittingball2.Global;
import com.beldavan.hittingball2.R;

public class StageSelectActivity extends Activity {
	EditText username;
	LinearLayout linearLayoutAd;
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
	    // The window flags are changed before `setContentView`, so the layout is first shown
	    // already fullscreen with the screen kept on.
	    super.onCreate(savedInstanceState);
	    getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
	    getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
	    getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
	    // Android requires `requestWindowFeature` to run before `setContentView`, or it throws, so
	    // this call must stay above the next line.
	    requestWindowFeature(Window.FEATURE_NO_TITLE);
	    setContentView(R.layout.stage_select_layout);
	    // Publishes this instance through a shared static, so other code can reach the open stage
	    // screen while it exists.
	    Global.stageSelectActivity = this;
	     	    
		Global.tracker.trackPageView("StageSelect");
		
		// `maxstage` must be loaded before `stagesetting()`, which reads it to pick which images
		// to swap, and before any click handler compares against it.
		Global.maxstage=Global.dbAdapter.getStage();
		stagesetting();
		
		//AdWhirl
		AdWhirlLayout adWhirlLayout = findViewById(R.id.AdWhirlLayout);
        // The ad layout is looked up after `setContentView`, because `findViewById` only finds
        // views from the inflated `stage_select_layout`.
        adWhirlLayout.setAdWhirlInterface(new CustomEvents(this));
	}
	//--------ステージ
	public void onclickstage1(View view){
		// Stage 1 has no unlock check, so this handler always selects it and closes the screen,
		// whatever `maxstage` holds.
		Global.tracker.trackEvent("StageSelect", "Click", "StageSelect_Stage1", 1);
		Global.nowstage=1;
		// `scene` is set to 2 and `nowstage` to the chosen stage before `finish()`, so both values
		// are already in place when this activity closes.
		Global.scene=2;
		this.finish();
	}
	public void onclickstage2(View view){
		// The tap is logged before the lock check, so taps on locked stages are counted too.
		Global.tracker.trackEvent("StageSelect", "Click", "StageSelect_Stage2", 1);
		// With `maxstage` 1, this test fails, the tap is only logged, and the screen stays open
		// with `nowstage` and `scene` unchanged.
		if(Global.maxstage>=2){
			Global.nowstage=2;
			Global.scene=2;
			// Finishing here means the screen closes only for an unlocked stage; a locked tap
			// leaves the user on this screen.
			this.finish();
		}
	}
	public void onclickstage3(View view){
		Global.tracker.trackEvent("StageSelect", "Click", "StageSelect_Stage3", 1);
		if(Global.maxstage>=3){
			Global.nowstage=3;
			Global.scene=2;
			this.finish();
		}
	}
	public void onclickstage4(View view){
		Global.tracker.trackEvent("StageSelect", "Click", "StageSelect_Stage4", 1);
		if(Global.maxstage>=4){
			Global.nowstage=4;
			Global.scene=2;
			this.finish();
		}
	}
	public void onclickstage5(View view){
		Global.tracker.trackEvent("StageSelect", "Click", "StageSelect_Stage5", 1);
		if(Global.maxstage>=5){
			Global.nowstage=5;
			Global.scene=2;
			this.finish();
		}
	}
	public void onclickstage6(View view){
		Global.tracker.trackEvent("StageSelect", "Click", "StageSelect_Stage6", 1);
		if(Global.maxstage>=6){
			Global.nowstage=6;
			Global.scene=2;
			this.finish();
		}
	}
	public void onclickstage7(View view){
		Global.tracker.trackEvent("StageSelect", "Click", "StageSelect_Stage7", 1);
		if(Global.maxstage>=7){
			Global.nowstage=7;
			Global.scene=2;
			this.finish();
		}
	}
	public void onclickstage8(View view){
		Global.tracker.trackEvent("StageSelect", "Click", "StageSelect_Stage8", 1);
		if(Global.maxstage>=8){
			Global.nowstage=8;
			Global.scene=2;
			this.finish();
		}
	}
	public void onclickstage9(View view){
		Global.tracker.trackEvent("StageSelect", "Click", "StageSelect_Stage9", 1);
		if(Global.maxstage>=9){
			Global.nowstage=9;
			Global.scene=2;
			this.finish();
		}
	}
	public void onclickstage10(View view){
		Global.tracker.trackEvent("StageSelect", "Click", "StageSelect_Stage10", 1);
		// Each numbered handler repeats one pattern: log the tap, then select the stage and close
		// only if `maxstage` is at least that handler's number.
		if(Global.maxstage>=10){
			Global.nowstage=10;
			Global.scene=2;
			this.finish();
		}
	}
	//--------ステージ
	public void onclickstage11(View view){
		Global.tracker.trackEvent("StageSelect", "Click", "StageSelect_Stage11", 1);
		if(Global.maxstage>=11){
			Global.nowstage=11;
			Global.scene=2;
			this.finish();
		}
	}
	public void onclickstage12(View view){
		Global.tracker.trackEvent("StageSelect", "Click", "StageSelect_Stage12", 1);
		// With `maxstage` 12, this test passes and stage 12 opens, while tapping stage 13 only
		// logs the event.
		if(Global.maxstage>=12){
			Global.nowstage=12;
			Global.scene=2;
			this.finish();
		}
	}
	public void onclickstage13(View view){
		Global.tracker.trackEvent("StageSelect", "Click", "StageSelect_Stage13", 1);
		if(Global.maxstage>=13){
			Global.nowstage=13;
			Global.scene=2;
			this.finish();
		}
	}
	public void onclickstage14(View view){
		Global.tracker.trackEvent("StageSelect", "Click", "StageSelect_Stage14", 1);
		if(Global.maxstage>=14){
			Global.nowstage=14;
			Global.scene=2;
			this.finish();
		}
	}
	public void onclickstage15(View view){
		Global.tracker.trackEvent("StageSelect", "Click", "StageSelect_Stage15", 1);
		if(Global.maxstage>=15){
			Global.nowstage=15;
			Global.scene=2;
			this.finish();
		}
	}
	public void onclickstage16(View view){
		Global.tracker.trackEvent("StageSelect", "Click", "StageSelect_Stage16", 1);
		if(Global.maxstage>=16){
			Global.nowstage=16;
			Global.scene=2;
			this.finish();
		}
	}
	public void onclickstage17(View view){
		Global.tracker.trackEvent("StageSelect", "Click", "StageSelect_Stage17", 1);
		if(Global.maxstage>=17){
			Global.nowstage=17;
			Global.scene=2;
			this.finish();
		}
	}
	public void onclickstage18(View view){
		Global.tracker.trackEvent("StageSelect", "Click", "StageSelect_Stage18", 1);
		if(Global.maxstage>=18){
			Global.nowstage=18;
			Global.scene=2;
			this.finish();
		}
	}
	public void onclickstage19(View view){
		Global.tracker.trackEvent("StageSelect", "Click", "StageSelect_Stage19", 1);
		if(Global.maxstage>=19){
			Global.nowstage=19;
			Global.scene=2;
			this.finish();
		}
	}
	public void onclickstage20(View view){
		Global.tracker.trackEvent("StageSelect", "Click", "StageSelect_Stage20", 1);
		// Stages above 12 get no unlocked image from `stagesetting()`, yet they still open once
		// `maxstage` reaches them, as here with 20.
		if(Global.maxstage>=20){
			Global.nowstage=20;
			Global.scene=2;
			this.finish();
		}
	}
	//--------ステージ
	public void onclickstage21(View view){
		Global.tracker.trackEvent("StageSelect", "Click", "StageSelect_Stage21", 1);
		if(Global.maxstage>=21){
			Global.nowstage=21;
			Global.scene=2;
			this.finish();
		}
	}
	public void onclickstage22(View view){
		Global.tracker.trackEvent("StageSelect", "Click", "StageSelect_Stage22", 1);
		if(Global.maxstage>=22){
			Global.nowstage=22;
			Global.scene=2;
			this.finish();
		}
	}
	public void onclickstage23(View view){
		Global.tracker.trackEvent("StageSelect", "Click", "StageSelect_Stage23", 1);
		if(Global.maxstage>=23){
			Global.nowstage=23;
			Global.scene=2;
			this.finish();
		}
	}
	public void onclickstage24(View view){
		Global.tracker.trackEvent("StageSelect", "Click", "StageSelect_Stage24", 1);
		if(Global.maxstage>=24){
			Global.nowstage=24;
			Global.scene=2;
			this.finish();
		}
	}
	public void onclickstage25(View view){
		Global.tracker.trackEvent("StageSelect", "Click", "StageSelect_Stage25", 1);
		if(Global.maxstage>=25){
			Global.nowstage=25;
			Global.scene=2;
			this.finish();
		}
	}
	public void onclickstage26(View view){
		Global.tracker.trackEvent("StageSelect", "Click", "StageSelect_Stage26", 1);
		if(Global.maxstage>=26){
			Global.nowstage=26;
			Global.scene=2;
			this.finish();
		}
	}
	public void onclickstage27(View view){
		Global.tracker.trackEvent("StageSelect", "Click", "StageSelect_Stage27", 1);
		if(Global.maxstage>=27){
			Global.nowstage=27;
			Global.scene=2;
			this.finish();
		}
	}
	public void onclickstage28(View view){
		Global.tracker.trackEvent("StageSelect", "Click", "StageSelect_Stage28", 1);
		if(Global.maxstage>=28){
			Global.nowstage=28;
			Global.scene=2;
			this.finish();
		}
	}
	public void onclickstage29(View view){
		Global.tracker.trackEvent("StageSelect", "Click", "StageSelect_Stage29", 1);
		if(Global.maxstage>=29){
			Global.nowstage=29;
			Global.scene=2;
			this.finish();
		}
	}
	public void onclickstage30(View view){
		Global.tracker.trackEvent("StageSelect", "Click", "StageSelect_Stage30", 1);
		// The bound is inclusive: `maxstage` 30 opens stage 30, and 29 leaves it locked.
		if(Global.maxstage>=30){
			Global.nowstage=30;
			Global.scene=2;
			this.finish();
		}
	}
	//--------ステージ
	public void onclickstage31(View view){
		Global.tracker.trackEvent("StageSelect", "Click", "StageSelect_Stage31", 1);
		if(Global.maxstage>=31){
			Global.nowstage=31;
			Global.scene=2;
			this.finish();
		}
	}
	public void onclickstage32(View view){
		Global.tracker.trackEvent("StageSelect", "Click", "StageSelect_Stage32", 1);
		if(Global.maxstage>=32){
			Global.nowstage=32;
			Global.scene=2;
			this.finish();
		}
	}
	public void onclickstage33(View view){
		Global.tracker.trackEvent("StageSelect", "Click", "StageSelect_Stage33", 1);
		if(Global.maxstage>=33){
			Global.nowstage=33;
			Global.scene=2;
			this.finish();
		}
	}
	public void onclickstage34(View view){
		Global.tracker.trackEvent("StageSelect", "Click", "StageSelect_Stage34", 1);
		if(Global.maxstage>=34){
			Global.nowstage=34;
			Global.scene=2;
			this.finish();
		}
	}
	public void onclickstage35(View view){
		Global.tracker.trackEvent("StageSelect", "Click", "StageSelect_Stage35", 1);
		if(Global.maxstage>=35){
			Global.nowstage=35;
			Global.scene=2;
			this.finish();
		}
	}
	public void onclickstage36(View view){
		Global.tracker.trackEvent("StageSelect", "Click", "StageSelect_Stage36", 1);
		if(Global.maxstage>=36){
			Global.nowstage=36;
			Global.scene=2;
			this.finish();
		}
	}
	public void onclickstage37(View view){
		Global.tracker.trackEvent("StageSelect", "Click", "StageSelect_Stage37", 1);
		if(Global.maxstage>=37){
			Global.nowstage=37;
			Global.scene=2;
			this.finish();
		}
	}
	public void onclickstage38(View view){
		Global.tracker.trackEvent("StageSelect", "Click", "StageSelect_Stage38", 1);
		if(Global.maxstage>=38){
			Global.nowstage=38;
			Global.scene=2;
			this.finish();
		}
	}
	public void onclickstage39(View view){
		Global.tracker.trackEvent("StageSelect", "Click", "StageSelect_Stage39", 1);
		if(Global.maxstage>=39){
			Global.nowstage=39;
			Global.scene=2;
			this.finish();
		}
	}
	public void onclickstage40(View view){
		Global.tracker.trackEvent("StageSelect", "Click", "StageSelect_Stage40", 1);
		// Unlocking is checked only against `Global.maxstage` as read in `onCreate`; a later
		// change to that field also changes what these taps allow.
		if(Global.maxstage>=40){
			Global.nowstage=40;
			Global.scene=2;
			this.finish();
		}
	}
	//--------ステージ
	public void onclickstage41(View view){
		Global.tracker.trackEvent("StageSelect", "Click", "StageSelect_Stage41", 1);
		if(Global.maxstage>=41){
			Global.nowstage=41;
			Global.scene=2;
			this.finish();
		}
	}
	public void onclickstage42(View view){
		Global.tracker.trackEvent("StageSelect", "Click", "StageSelect_Stage42", 1);
		if(Global.maxstage>=42){
			Global.nowstage=42;
			Global.scene=2;
			this.finish();
		}
	}
	public void onclickstage43(View view){
		Global.tracker.trackEvent("StageSelect", "Click", "StageSelect_Stage43", 1);
		if(Global.maxstage>=43){
			Global.nowstage=43;
			Global.scene=2;
			this.finish();
		}
	}
	public void onclickstage44(View view){
		Global.tracker.trackEvent("StageSelect", "Click", "StageSelect_Stage44", 1);
		if(Global.maxstage>=44){
			Global.nowstage=44;
			Global.scene=2;
			this.finish();
		}
	}
	public void onclickstage45(View view){
		Global.tracker.trackEvent("StageSelect", "Click", "StageSelect_Stage45", 1);
		if(Global.maxstage>=45){
			Global.nowstage=45;
			Global.scene=2;
			this.finish();
		}
	}
	public void onclickstage46(View view){
		Global.tracker.trackEvent("StageSelect", "Click", "StageSelect_Stage46", 1);
		if(Global.maxstage>=46){
			Global.nowstage=46;
			Global.scene=2;
			this.finish();
		}
	}
	public void onclickstage47(View view){
		Global.tracker.trackEvent("StageSelect", "Click", "StageSelect_Stage47", 1);
		if(Global.maxstage>=47){
			Global.nowstage=47;
			Global.scene=2;
			this.finish();
		}
	}
	public void onclickstage48(View view){
		Global.tracker.trackEvent("StageSelect", "Click", "StageSelect_Stage48", 1);
		if(Global.maxstage>=48){
			Global.nowstage=48;
			Global.scene=2;
			this.finish();
		}
	}
	public void onclickstage49(View view){
		Global.tracker.trackEvent("StageSelect", "Click", "StageSelect_Stage49", 1);
		if(Global.maxstage>=49){
			Global.nowstage=49;
			Global.scene=2;
			this.finish();
		}
	}
	/**
	 * The highest handler in this screen; if `maxstage` is larger than 50, every stage button
	 * opens its stage.
	 */
	public void onclickstage50(View view){
		Global.tracker.trackEvent("StageSelect", "Click", "StageSelect_Stage50", 1);
		// Stage 50 needs `maxstage` of at least 50.
		if(Global.maxstage>=50){
			Global.nowstage=50;
			Global.scene=2;
			this.finish();
		}
	}
	//ステージ設定
	public void stagesetting(){
		// Every case falls through to the next, so one value lights up its own stage and every
		// lower one. With maxstage 5, the images for stages 5, 4, 3 and 2 are set, and the break
		// at case 2 ends it. A maxstage above 12 lights stages 2 through 12, the stages that have
		// number images. Stage 1's image is never touched here.
		switch(Math.min(Global.maxstage, 12)){
			// A `maxstage` of 1, 0 or below matches no case, so no image is changed and every
			// button keeps the image set by the layout.
			case 12:
				// Each case looks its view up by id at call time, so this method must run after
				// `setContentView` has inflated the layout.
				ImageView imageViewStage12 = this.findViewById(R.id.imageViewStage12);
				imageViewStage12.setImageResource(R.drawable.num12);
			case 11:
				ImageView imageViewStage11 = this.findViewById(R.id.imageViewStage11);
				imageViewStage11.setImageResource(R.drawable.num11);
			case 10:
				ImageView imageViewStage10 = this.findViewById(R.id.imageViewStage10);
				imageViewStage10.setImageResource(R.drawable.num10);
			case 9:
				ImageView imageViewStage9 = this.findViewById(R.id.imageViewStage9);
				imageViewStage9.setImageResource(R.drawable.num9);
			case 8:
				ImageView imageViewStage8 = this.findViewById(R.id.imageViewStage8);
				imageViewStage8.setImageResource(R.drawable.num8);
			case 7:
				ImageView imageViewStage7 = this.findViewById(R.id.imageViewStage7);
				imageViewStage7.setImageResource(R.drawable.num7);
			case 6:
				ImageView imageViewStage6 = this.findViewById(R.id.imageViewStage6);
				imageViewStage6.setImageResource(R.drawable.num6);
			case 5:
				ImageView imageViewStage5 = this.findViewById(R.id.imageViewStage5);
				imageViewStage5.setImageResource(R.drawable.num5);
			case 4:
				ImageView imageViewStage4 = this.findViewById(R.id.imageViewStage4);
				imageViewStage4.setImageResource(R.drawable.num4);
			case 3:
				ImageView imageViewStage3 = this.findViewById(R.id.imageViewStage3);
				imageViewStage3.setImageResource(R.drawable.num3);
			case 2:
				ImageView imageViewStage2 = this.findViewById(R.id.imageViewStage2);
				imageViewStage2.setImageResource(R.drawable.num2);
				// Without this break, control would leave the switch anyway, but the break keeps
				// case 2 as the explicit last step if lower cases are added below it.
				break;
		}
	}
	//戻るボタンで終了
	@Override
	public boolean dispatchKeyEvent(KeyEvent event){
	    // Only key-down events are acted on, so one back press sets the scene once and not again
	    // on release.
	    if(event.getAction() == KeyEvent.ACTION_DOWN){
	      switch(event.getKeyCode()) {
	        case KeyEvent.KEYCODE_BACK:
	        	// Setting `scene` to 1 marks a back-out, as opposed to the value 2 that a stage
	        	// pick writes; keys other than back change nothing.
	        	Global.scene=1;
	        	break;
	      }
	    }  
	    // Every event still goes to the default handling, so back still closes the activity after
	    // `scene` has been updated.
	    return super.dispatchKeyEvent(event);
	}
	
}
