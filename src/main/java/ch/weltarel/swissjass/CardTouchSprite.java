/*
 * A card sprite that reacts to touch only while partie is in STATUS_HUMAN and KI.isPossible allows
 * this card. In play mode 0 the card is dragged: press in the hand area saves its pose and lifts
 * it, move follows the finger, and release plays it or puts it back. In play mode 1 a press plays
 * it at once. Playing posts a handler message whose what is mTyp, with "cardNo" set to mStockPos.
 */
package ch.weltarel.swissjass;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import org.andengine.entity.scene.Scene;
import org.andengine.entity.sprite.Sprite;
import org.andengine.input.touch.TouchEvent;
import org.andengine.opengl.texture.region.TextureRegion;
import org.andengine.opengl.vbo.VertexBufferObjectManager;

public class CardTouchSprite extends Sprite {

	
	private String mCard = null;
	private int mStockPos = 0;
	private Integer mTyp = null;
	private boolean mGrabbed = false;
	private float mGrabbedPosY = 0;
	private Handler mHandler;
	private Partie mPartie;
	private Scene mScene;
	
	/**
	 * Pose saved by save() and reapplied by restore(). getXSave and getYSave expose the saved
	 * position.
	 */
	private float mXSave;
	private float mYSave;
	private float mRotSave;
	private float mRotCentXSave;
	private float mRotCentYSave;
	private int mZSave;
	
	/**
	 * Lets restore() apply a saved pose only once per save(); playCard clears it too.
	 */
	private boolean saved = false;
	
	private int mPlayMode;
	
	public CardTouchSprite(int pTyp, float pX, float pY, float pRotation, TextureRegion pTextureRegion, VertexBufferObjectManager pVertexBufferObjectManager, String pCard, int pPos, Handler pHandler, int pPlayMode, Partie pPartie, Scene pScene) {
		super(pX, pY, pTextureRegion, pVertexBufferObjectManager);
		
		mCard = pCard;
		setRotation(pRotation);
		mStockPos = pPos;
		mTyp = pTyp;
		mHandler = pHandler;
		mPlayMode = pPlayMode;
		mPartie = pPartie;
		mScene = pScene;
	}
	
	public int getStockPos() {
		return mStockPos;
	}

	public String getCard() {
		return mCard;
	}
	
	public float getXSave() {
		return mXSave;
	}
	
	public float getYSave() {
		return mYSave;
	}

	public void setStockPos(int pStackPos) {
		mStockPos = pStackPos;
	}
	
	@Override
	public boolean onAreaTouched(TouchEvent pSceneTouchEvent, float pTouchAreaLocalX, float pTouchAreaLocalY) {
		boolean returnValue = true;
		
		// The result is handed back as the handled flag. It is false when it is not the human's
		// turn or a card was just played, and true otherwise, including for cards KI rejects.
		if (mPartie.mGameStatus == Partie.STATUS_HUMAN) {
			if (KI.isPossible(mPartie.getLastSpiel(), getCard(), mPartie.getPlayers().get(0).getCardStock(), mPartie.getLastStich()) == true) {
				switch(pSceneTouchEvent.getAction()) {
		        case TouchEvent.ACTION_DOWN:
		        	switch (mPlayMode) {
		        	case 0:
		        		// drag and drop: only cards in the hand area can be grabbed
		        		if (getY() > 480) {	        		
			        		save();
				            setRotation(0);
				            // Straightens the card and places its top-left corner at a fixed
				            // offset from the finger. The move handler uses the same offset, so
				            // the card does not jump while dragged.
				            setPosition(pSceneTouchEvent.getX()-107, pSceneTouchEvent.getY()-168);
				            setZIndex(20);
				            // setZIndex changes draw order only after the scene re-sorts its
				            // children.
				            mScene.sortChildren();
				            mGrabbed = true;
				            // Start height of the drag, compared on release.
				            mGrabbedPosY = getY();
			        	}
						break;
		        	case 1:
		        		// tap: play the card right away
						playCard();
						returnValue = false;
						break;
					default:
		        	}
	
		            break;
		
		        case TouchEvent.ACTION_UP:
		            if (mGrabbed) {
		            	mGrabbed = false;
		            	
		            	// the card is played only if it was dragged up far enough
		            	if ((mGrabbedPosY - getY() < 24) || !(mPartie.mGameStatus == Partie.STATUS_HUMAN)) {
		            		restore();
		            		mScene.sortChildren();
		            	} else {
		            		playCard();
		            		returnValue = false;
		            	}
		            }
		        	break;
		
		        case TouchEvent.ACTION_MOVE:
		        	if (mGrabbed) {
			            setPosition(pSceneTouchEvent.getX()-107, pSceneTouchEvent.getY()-168);
		        	}
		        default:
		        }
			} else {
				returnValue = true;
			}
		} else {
			returnValue = false;
		}
		
		return returnValue;
	};
	
	public void save() {
		mXSave = getX();
		mYSave = getY();
		mRotSave = getRotation();
		mRotCentXSave = getRotationCenterX();
		mRotCentYSave = getRotationCenterY();
		mZSave = getZIndex();
		
		saved = true;
	}
	
	public void restore() {
		if (saved) {
			// The rotation centre is set before the rotation so the saved angle turns about the
			// saved centre.
			setRotationCenter(mRotCentXSave, mRotCentYSave);
			setRotation(mRotSave);
        	setPosition(mXSave, mYSave);
        	setZIndex(mZSave);
        	mGrabbed = false;
			
			saved = false;
		}
	}
	
	private void playCard() {
		// Clears the saved pose so a later restore() cannot pull an already played card back into
		// the hand.
		saved = false;
		Message msg = mHandler.obtainMessage(mTyp);
		Bundle bundle = new Bundle();
		bundle.putInt("cardNo", mStockPos);
		msg.setData(bundle);
		mHandler.sendMessage(msg);
	}
}
