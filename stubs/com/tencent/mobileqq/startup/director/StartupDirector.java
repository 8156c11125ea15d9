// Host stand-in: the host's start-up director that steps report to.
package com.tencent.mobileqq.startup.director;

public class StartupDirector {
}
