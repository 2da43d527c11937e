// Stand-in for afinal's net.tsz.afinal.FinalHttp (not served by any registry): the app creates one
// (api/IMP.fh) and never calls it.
package net.tsz.afinal;

public class FinalHttp {
}
