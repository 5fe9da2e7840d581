package app.sdk;

public interface InitCallback {
}
