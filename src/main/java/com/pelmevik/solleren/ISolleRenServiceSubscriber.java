package com.pelmevik.solleren;

/**
 * Callbacks from OSolleRenService when a requested tape load or save finishes.
 */
public interface 
ISolleRenServiceSubscriber 
{
		/**
		 * This can run inside loadSolleRen itself, when a cached path already exists.
		 */
		public void onLoadedSolleRen(int tradable,String solleren_path);
		public void onLoadedComputedTape(int base_tradable,String computation,String solleren_path);
		public void onSavedComputedTape(int base_tradable,String computation);
}
