/*
 * Keeps one process-wide stack of open activities, plus an optional second stack of activities
 * marked for a later batch finish. Callers push with add and drop with remove, which also clears
 * the mark. The query methods look entries up by instance, by simple class name or by type. The
 * clear, clearUnless and close methods finish and discard whole groups.
 */
package com.obrinor.app.utils;

import android.app.Activity;
import android.text.TextUtils;

import com.obrinor.app.business.MainActivity;
import com.obrinor.app.business.launcher.AdsActivity;

import java.util.Iterator;
import java.util.Stack;

public class ActivityStacks {

	private static volatile ActivityStacks instance;

	private Stack<Activity> stacks;
	
	/**
	 * Created by the first registWaitClosedAty call and set back to null by
	 * unRegistWaitClosedAtys; null means nothing is marked.
	 */
	private Stack<Activity> needCloseActivities;

	private ActivityStacks() {
		stacks = new Stack<>();
	}

	/**
	 * Double-checked locking: the second null test inside the lock stops two threads from each
	 * building an instance.
	 */
	public static ActivityStacks getInstance() {
		if (instance == null) {
			synchronized (ActivityStacks.class) {
				if (instance == null) {
					instance = new ActivityStacks();
				}
			}
		}
		return instance;
	}

	public void add(Activity act) {
		if(act != null){
			stacks.add(act);
		}
	}
	
	public Activity pop(){
		return stacks.isEmpty()? null : stacks.pop();
	}

	public void remove(Activity activity) {
		if (activity != null && !stacks.isEmpty()) {
			stacks.remove(activity);
			if(needCloseActivities != null){
				needCloseActivities.remove(activity);
			}
		}
	}
	
	public Activity peek(){
		return stacks.isEmpty() ? null : stacks.peek();
	}

	public void clear(boolean isclose) {
		if (!stacks.isEmpty()) {
			if (isclose) {
				// Pops from the top, so the most recently added activity finishes first. A null
				// entry ends the loop and leaves any activities below it on the stack.
				while (!stacks.isEmpty()) {
					Activity popActivity = stacks.pop();
					if(popActivity == null){
						return;
					}
					popActivity.finish();
				}
			} else {
				stacks.clear();
			}
		}
	}
	
	public boolean contains(Activity act){
		return act != null && !stacks.isEmpty() ? stacks.contains(act) : false;
	}
	
	public boolean contains(String simpleClassName){
		boolean result = false;
		if(!TextUtils.isEmpty(simpleClassName)){
			Iterator<Activity> iterator = stacks.iterator();
			while(iterator.hasNext()){
				Activity act = iterator.next();
				String name = act == null? null : act.getClass().getSimpleName();
				if(act != null && TextUtils.equals(name, simpleClassName)){
					result = true;
					break;
				}
			}
		}
		return result;
	}
	
	/**
	 * 需要关闭的页面
	 * 
	 * @param act
	 */
	public void registWaitClosedAty(Activity act){
		if(act != null){
			if(needCloseActivities == null){
				needCloseActivities = new Stack<>();
			}
			// Duplicates are skipped, so each marked activity is finished once.
			if(!needCloseActivities.contains(act)){
				needCloseActivities.add(act);
			}
		}
	}
	
	/**
	 * wait close
	 */
	public void unRegistWaitClosedAtys(){
		if(needCloseActivities != null && !needCloseActivities.isEmpty()){
			while(!needCloseActivities.isEmpty()){
				Activity pop = needCloseActivities.pop();
				if(pop == null)break;
				pop.finish();
			}
			needCloseActivities.clear();
			needCloseActivities = null;
		}
	}

	public void clearUnless(boolean isClose, Class<?>... aty) {
		if (!stacks.isEmpty()) {
			Iterator<Activity> iterator = stacks.iterator();
			while(iterator.hasNext()){
				Activity act = iterator.next();
				boolean keep = false;
				// Matching is by exact class, so a subclass of a listed class is still cleared,
				// and an empty list clears everything. The iterator's remove keeps the walk valid
				// while entries are dropped.
				for (Class<?> class1 : aty) {
					if (class1 == act.getClass()) {
						keep = true;
						break;
					}
				}
				if (!keep) {
					if (isClose) {
						if (!act.isFinishing()) {
							act.finish();
						}
					}
					iterator.remove();
				}
			}
		}
	}
	
	public boolean isAlreadyOpen(){
		boolean flag = false;
		for(int i=0;i<stacks.size();i++){
			// Returns true as soon as any entry is not an AdsActivity, so a stack holding only
			// AdsActivity instances counts as not open.
			if(stacks.get(i) instanceof AdsActivity){
				continue;
			}
			flag = true;
			break;
		}
		return flag;
	}
	
	public int size(){
		return stacks == null ? 0 : stacks.size();
	}
	
	public boolean isEmpty() {
		// Reports empty whenever no MainActivity is present by simple name, even if other
		// activities are on the stack.
		if(stacks == null || stacks.isEmpty() || !contains(MainActivity.class.getSimpleName())){
			return true;
		}
		return false;
	}
	
	public void close(String sItem) {
		if (!stacks.isEmpty()) {
			Iterator<Activity> iterator = stacks.iterator();
			while(iterator.hasNext()){
				Activity act = iterator.next();
				// Every activity with that simple name is removed and finished, not just the first
				// one.
				if(act != null && act.getClass().getSimpleName().equals(sItem)){
					iterator.remove();
					act.finish();
				}
			}
		}
	}

}
