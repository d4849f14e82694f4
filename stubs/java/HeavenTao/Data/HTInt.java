package HeavenTao.Data;

public class HTInt {
}
