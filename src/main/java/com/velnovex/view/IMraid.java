/*
 * Declares a package-private interface whose only member is a nine-constant enum.
 */
package com.velnovex.view;

interface IMraid {
    static enum MRAID_AD_TYPE {

        MRW, MRA, MRCM, MRCC, MRIV, MRCE, MRFSV, MRAW, MRSP
    }
}
