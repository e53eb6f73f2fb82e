package app.screen;

/**
 * 空容器
 * 
 */
public class EmptyHolder {
}
