// Stand-in for the rate-the-app prompt's retry policy (d.a.a.d_2): after "Later", EXPONENTIAL asks
// again once the launch count has doubled.
package d.a.a;

public enum d_2 { EXPONENTIAL }
