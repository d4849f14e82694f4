package policy;

public class CardServicesPolicy {
}
