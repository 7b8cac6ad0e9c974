// Stand-in for Dynasty Salary's SalaryTrigger (written for this mod's build): what a pay event is for,
// and the job that it pays.
package com.norralor.salary.job;

public enum SalaryTrigger {
    CONSTRUCTION("builder");

    public final String job;

    SalaryTrigger(String job) {
        this.job = job;
    }
}
