// Stand-in for the ConvenientBanner library's holder factory (com.bigkoo.convenientbanner).
package com.bigkoo.convenientbanner;

/**
 * Makes one holder for each banner page.
 */
public interface CBViewHolderCreator<H> {
	H createHolder();
}
