package dalsafen.models;

public class CategoryTestListBean {
}
