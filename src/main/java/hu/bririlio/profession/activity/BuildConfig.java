package hu.bririlio.profession.activity;

public final class BuildConfig {
  public static final boolean DEBUG = true;
}
